// Stand-in for Firebase's ComponentContainer (renamed l1.e_2); only passed through.
package l1;

public interface e_2 {
}
