/*
 * Holds an id, a name and a score, all fixed at construction; only id and name can be read back.
 */
package pl.cyvorio.android.model;

public final class NamedRef {

	private Long id;
	private String name;
	private double score;

	public NamedRef(final Long id, final String name, final double score) {
		this.id = id;
		this.name = name;
		this.score = score;
	}

	public final Long getId() {

		return id;
	}

	public final String getName() {

		return name;
	}
}
