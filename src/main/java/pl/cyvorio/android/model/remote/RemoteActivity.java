/*
 * Mutable record of an activity with id, name, date text, a nullable score and selection and
 * completion flags. Selection can be switched both ways through setSelected, while completion can
 * only be turned on.
 */
package pl.cyvorio.android.model.remote;

public final class RemoteActivity {
    private String id;
    private String name;
    private String date;
    /**
     * A boxed Double, so a missing score reads as null rather than 0.
     */
    private Double score;
    private boolean selected;
    private boolean completed;

    public final String getId() {
        return id;
    }

    public final void setId(final String id) {
        this.id = id;
    }

    public final void setName(final String name) {
        this.name = name;
    }

    public final String getDate() {
        return date;
    }

    public final void setDate(final String date) {
        this.date = date;
    }

    public final Double getScore() {
        return score;
    }

    public final void setScore(final Double score) {
        this.score = score;
    }

    public final boolean isSelected() {
        return selected;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final boolean isCompleted() {
        return completed;
    }

    /**
     * One-way: this sets the flag, and nothing in the class clears it again.
     */
    public final void markCompleted() {
        completed = true;
    }

    @Override
    public final String toString() {
        // Leaves out score and completed, and quotes the boolean selected as text, for example
        // selected='true'.
        return "RemoteActivity{" +
                "id='" + id + '\'' +
                ", selected='" + selected + '\'' +
                ", name='" + name + '\'' +
                ", date=" + date +
                '}';
    }
}
