package app.fileutility.ui;

/**
 * Touch callback that holds the priority list fragment that created it.
 */
public class PriorityTouchCallback extends b.p.c.o.d_2 {

    public final PriorityListFragment owner;

    public PriorityTouchCallback(PriorityListFragment priorityListFragment) {
        owner = priorityListFragment;
    }
}
