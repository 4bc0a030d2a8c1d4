// Stand-in for SwipyRefreshLayout (com.omadahealth.github.swipyrefreshlayout), not served by any
// registry: the direction handed to OnRefreshListener. Only the pull from the top exists here.
package com.omadahealth.github.swipyrefreshlayout.library;

public enum SwipyRefreshLayoutDirection {
    TOP
}
