// Stand-in for Firebase's Component (renamed l1.d_2): a named component and its factory.
package l1;

public final class d_2<T> {
    private final String name;
    private final ComponentFactory<T> factory;

    public d_2(String name, ComponentFactory<T> factory) {
        this.name = name;
        this.factory = factory;
    }

    public String g() {
        return name;
    }

    public ComponentFactory<T> f() {
        return factory;
    }

    /** A copy of this component with the factory replaced. */
    @SuppressWarnings("unchecked")
    public d_2<T> r(ComponentFactory<?> factory) {
        return new d_2<>(name, (ComponentFactory<T>) factory);
    }
}
