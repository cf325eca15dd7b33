/*
 * Tests of AbstractContextKey and EmptyContext, called from Java. AbstractContextKey is checked
 * for which keys it counts as its sub-keys and for how it casts elements, using a small Element
 * hierarchy in which every member reports the BASE key. EmptyContext is checked to fold to the
 * initial value without calling the operation, to find nothing, and to stay itself after minusKey.
 */
package coroutines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

import org.junit.Test;

public class CoroutineContextTest {
    /**
     * Java classes do not inherit the bodies of Kotlin interface methods, so each method is routed
     * to the Kotlin-generated DefaultImpls; every element reports BASE as its key.
     */
    interface Element extends CoroutineContext.Element {
        @Override
        default CoroutineContext.Key<?> getKey() {
            return BASE;
        }

        @Override
        default <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
            return CoroutineContext.Element.DefaultImpls.get(this, key);
        }

        @Override
        default <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
            return CoroutineContext.Element.DefaultImpls.fold(this, initial, operation);
        }

        @Override
        default CoroutineContext minusKey(CoroutineContext.Key<?> key) {
            return CoroutineContext.Element.DefaultImpls.minusKey(this, key);
        }

        @Override
        default CoroutineContext plus(CoroutineContext context) {
            return CoroutineContext.Element.DefaultImpls.plus(this, context);
        }
    }

    static final class Sub implements Element {
    }

    private static final CoroutineContext.Key<Element> BASE = new CoroutineContext.Key<Element>() {
    };

    @Test
    public void polymorphicKeyMatchesItselfAndItsRootAndCastsThroughSafeCast() {
        // The safe cast gives null for any element that is not a Sub, which the last assertion
        // relies on.
        AbstractContextKey<Element, Sub> sub = new AbstractContextKey<Element, Sub>(BASE,
                e -> e instanceof Sub ? (Sub) e : null) {
        };
        AbstractContextKey<Sub, Sub> subSub = new AbstractContextKey<Sub, Sub>(sub, e -> (Sub) e) {
        };
        // A key counts as a sub-key of itself and of its root BASE but, as the third check shows,
        // not of the intermediate key sub.
        assertTrue(subSub.isSubKey(subSub));
        assertTrue(subSub.isSubKey(BASE));
        assertFalse(subSub.isSubKey(sub));
        Sub element = new Sub();
        assertSame(element, sub.tryCast(element));
        assertNull(sub.tryCast(new Element() {
        }));
    }

    @Test
    public void emptyContextFoldsToTheInitialValueAndHoldsNothing() {
        // The operation throws, so the test fails if the empty context ever calls it.
        assertEquals("start", EmptyContext.INSTANCE.fold("start", (acc, e) -> {
            throw new AssertionError("nothing to fold");
        }));
        assertNull(EmptyContext.INSTANCE.get(BASE));
        assertSame(EmptyContext.INSTANCE, EmptyContext.INSTANCE.minusKey(BASE));
    }
}
