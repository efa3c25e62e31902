/*
 * Read-only pair of an id and a name, both fixed by the constructor.
 */
package pl.cyvorio.android.model;

public final class Label {

	private Long id;
	private String name;

	public Label(final Long id, final String name) {
		this.id = id;
		this.name = name;
	}

	public final Long getId() {
		return id;
	}

	public final String getName() {
		return name;
	}

}
