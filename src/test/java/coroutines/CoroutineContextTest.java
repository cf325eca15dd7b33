package coroutines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import x2.f_2;

public class CoroutineContextTest {
    interface Element extends f_2.b_2 {
    }

    static final class Sub implements Element {
    }

    private static final f_2.c_2<Element> BASE = new f_2.c_2<Element>() {
    };

    @Test
    public void polymorphicKeyMatchesItselfAndItsRootAndCastsThroughSafeCast() {
        AbstractContextKey<Element, Sub> sub = new AbstractContextKey<Element, Sub>(BASE,
                e -> e instanceof Sub ? (Sub) e : null) {
        };
        AbstractContextKey<Sub, Sub> subSub = new AbstractContextKey<Sub, Sub>(sub, e -> (Sub) e) {
        };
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
        assertEquals("start", EmptyContext.INSTANCE.fold("start", (acc, e) -> {
            throw new AssertionError("nothing to fold");
        }));
        assertNull(EmptyContext.INSTANCE.get(BASE));
        assertSame(EmptyContext.INSTANCE, EmptyContext.INSTANCE.minusKey(BASE));
    }
}
