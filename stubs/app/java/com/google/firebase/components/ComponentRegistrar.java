// Stand-in for Firebase's ComponentRegistrar, returning the renamed Component (l1.d_2).
package com.google.firebase.components;

import java.util.List;

import l1.d_2;

public interface ComponentRegistrar {
    List<d_2<?>> getComponents();
}
