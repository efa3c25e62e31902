/*
 * Maps integer indices to drawable resource ids for category, activity type and action icons, each
 * through a switch with a fallback value. The methods share no state and need no call order.
 */
package pl.cyvorio.android.helper;

import pl.cyvorio.android.R;

public final class ActivityIcons {

    /**
     * Indices 1, 2 and 4 to 7 get their own icon; any other value, such as 0 or 3, keeps the
     * initial green star.
     */
    public static int getCategoryIcon(int activityIdx){
        int icon = R.drawable.ic_star_border_green_24dp;

        switch(activityIdx) {
            case 2: icon = R.drawable.ic_fitness_center_black_24dp;
                break;
            case 1: icon = R.drawable.ic_public_black_24dp;
                break;
            case 4: icon = R.drawable.ic_flag_black_24dp;
                break;
            case 5: icon = R.drawable.ic_airport_shuttle_black_24dp;
                break;
            case 6: icon = R.drawable.ic_people_black_24dp;
                break;
            case 7: icon = R.drawable.ic_nature_people_black_24dp;
                break;
        }
        return icon;
    }

    /**
     * Several indices share one icon: 2, 12, 21 and 24 give the bike, 3, 13 and 26 the walker, 6
     * and 15 the motorcycle. The initial bike value is always overwritten because the default
     * branch sets the star, so getTypeIcon(9) or getTypeIcon(0) returns the star.
     */
    public static int getTypeIcon(int activityIdx){
        int icon = R.drawable.ic_directions_bike_black_24dp;

        switch(activityIdx){
            case 1: icon = R.drawable.ic_directions_run_black_24dp;
                break;
            case 3: icon = R.drawable.ic_directions_walk_black_24dp;
                break;
            case 6: icon = R.drawable.ic_motorcycle_black_24dp;
                break;
            case 7: icon = R.drawable.ic_local_airport_black_24dp;
                break;
            case 4: icon = R.drawable.ic_directions_car_black_24dp;
                break;
            case 8: icon = R.drawable.ic_directions_boat_black_24dp;
                break;
            case 10: icon = R.drawable.ic_star_border_green_24dp;
                break;
            case 13: icon = R.drawable.ic_directions_walk_black_24dp;
                break;
            case 14: icon = R.drawable.ic_directions_subway_black_24dp;
                break;
            case 15: icon = R.drawable.ic_motorcycle_black_24dp;
                break;
            case 2: case 12:
                icon = R.drawable.ic_directions_bike_black_24dp;
                break;
            case 25:
                icon = R.drawable.ic_rowing_black_24dp;
                break;
            case 26:
                icon = R.drawable.ic_directions_walk_black_24dp;
                break;
            case 21: case 24:
                icon = R.drawable.ic_directions_bike_black_24dp;
                break;
            default: icon = R.drawable.ic_star_border_green_24dp;
        }
        return icon;
    }

    /**
     * Only index 0 yields a drawable; every other index returns the id of a color resource, so
     * callers must accept either kind of resource id.
     */
    public static int getActionIcon(int actionIdx){
        int icon = R.color.transparent;

        switch(actionIdx){
            case 0:
                icon = R.drawable.ic_remove_circle_outline_black_24dp;
                break;
        }
        return icon;
    }
}
