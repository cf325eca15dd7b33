// Stand-in for Firebase's ComponentContainer; only passed through.
package com.google.firebase.components;

/**
 * Empty here; Firebase's ComponentContainer declares get and getProvider.
 */
public interface ComponentContainer {
}
