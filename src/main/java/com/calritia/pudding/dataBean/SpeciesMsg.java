/*
 * Holds a species name, id and type as three Strings, null until set, with no logic.
 */
package com.calritia.pudding.dataBean;

/**
 * A pet species (species_info of a pet).
 */
public class SpeciesMsg {

    private String name;
    private String species_id;
    /**
     * Text, not an enum, so any value passes through unchecked.
     */
    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSpecies_id(String species_id) {
        this.species_id = species_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
