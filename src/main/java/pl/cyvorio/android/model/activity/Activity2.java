package pl.cyvorio.android.model.activity;

/**
 * Read-only activity record made of a title string and thirteen single-value wrappers, each with a
 * getter. Owner uses the generic ActivityAttribute type instead of a dedicated class. Any wrapper
 * can be null when absent, so check the wrapper and then its value before use.
 */
public final class Activity2 {
    private String title;
    private ActivityLocation location;
    private ActivityAttribute owner;
    private ActivitySchedule schedule;
    private ActivityTiming timing;
    private ActivityStatus status;
    private ActivityCategory category;
    private ActivitySummary summary;
    private ActivityVenue venue;
    private ActivityOrganizer organizer;
    private ActivityContact contact;
    private ActivityPrice price;
    private ActivityRating rating;
    private ActivityMedia media;

    public final String getTitle() {
        return title;
    }

    public final ActivityLocation getLocation() {
        return location;
    }

    public final ActivityAttribute getOwner() {
        return owner;
    }

    public final ActivitySchedule getSchedule() {
        return schedule;
    }

    public final ActivityTiming getTiming() {
        return timing;
    }

    public final ActivityStatus getStatus() {
        return status;
    }

    public final ActivityCategory getCategory() {
        return category;
    }

    public final ActivitySummary getSummary() {
        return summary;
    }

    public final ActivityVenue getVenue() {
        return venue;
    }

    public final ActivityOrganizer getOrganizer() {
        return organizer;
    }

    public final ActivityContact getContact() {
        return contact;
    }

    public final ActivityPrice getPrice() {
        return price;
    }

    public final ActivityRating getRating() {
        return rating;
    }

    public final ActivityMedia getMedia() {
        return media;
    }
}
