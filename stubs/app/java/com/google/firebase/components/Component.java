// Stand-in for Firebase's Component: a named component and its factory.
package com.google.firebase.components;

/**
 * Firebase's Component also holds its interfaces and dependencies, and is built with builder().
 */
public final class Component<T> {
    private final String name;
    private final ComponentFactory<T> factory;

    public Component(String name, ComponentFactory<T> factory) {
        this.name = name;
        this.factory = factory;
    }

    public String getName() {
        return name;
    }

    public ComponentFactory<T> getFactory() {
        return factory;
    }

    /** A copy of this component with the factory replaced. */
    @SuppressWarnings("unchecked")
    public Component<T> withFactory(ComponentFactory<?> factory) {
        return new Component<>(name, (ComponentFactory<T>) factory);
    }
}
