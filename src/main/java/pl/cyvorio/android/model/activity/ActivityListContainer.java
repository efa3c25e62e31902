/*
 * Outer wrapper whose only content is one ActivityList, read through getList.
 */
package pl.cyvorio.android.model.activity;

public class ActivityListContainer {
    private ActivityList list;

    public final ActivityList getList() {
        return list;
    }
}
