package app.filter

import a8.b_2
import a8.i0_2
import b3.a_2
import app.filter.d_2

class KeyInMapPredicate(
    private val descriptor: i0_2
) : (b_2) -> Boolean {
    /**
     * The argument is ignored. The result depends only on descriptor and the current contents of
     * d_2.c.
     */
    override fun invoke(p1: b_2): Boolean = d_2.c.containsKey(a_2.f(descriptor))
}
