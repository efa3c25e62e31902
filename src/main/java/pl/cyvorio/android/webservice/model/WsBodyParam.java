/*
 * Read-only holder filled from the server's JSON. With no setters, values come only from
 * deserialization, and each boxed field stays null when the server leaves it out, so callers must
 * check before unboxing.
 */
package pl.cyvorio.android.webservice.model;

/**
 * The user's recent body parameters as the server sends them (bodyparams/recent); date in ms.
 */
public class WsBodyParam {

    private Long id;
    private Long date;
    private Double weight;
    private Integer height;
    private Integer age;
    private String gender;

    public Long getId() {
        return id;
    }

    public Long getDate() {
        return date;
    }

    public Double getWeight() {
        return weight;
    }

    public Integer getHeight() {
        return height;
    }

    public Integer getAge() {
        return age;
    }

    public String getGender() {
        return gender;
    }

}
