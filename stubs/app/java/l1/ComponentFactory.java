// Stand-in for Firebase's ComponentFactory (its renamed name is not used by the app).
package l1;

public interface ComponentFactory<T> {
    T a(e_2 container);
}
