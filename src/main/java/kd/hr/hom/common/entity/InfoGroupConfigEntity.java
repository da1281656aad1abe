/*
 * A mutable bean holding one collection configuration's id, number, name and info groups. Every
 * field has a plain getter and setter with no checks.
 */
package kd.hr.hom.common.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.sdk.hr.hom.common.InfoGroupEntity;

/**
 * An information-collection configuration: its id, number, name and info groups. Passed as a form parameter, so
 * serializable.
 */
public class InfoGroupConfigEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String number;
    private String name;
    /**
     * Starts as an empty list, so getInfoGroups returns null only after setInfoGroups(null). The
     * getter returns the live list, so adding to it changes this entity.
     */
    private List<InfoGroupEntity> infoGroups = new ArrayList<>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<InfoGroupEntity> getInfoGroups() {
        return infoGroups;
    }

    public void setInfoGroups(List<InfoGroupEntity> infoGroups) {
        this.infoGroups = infoGroups;
    }
}
