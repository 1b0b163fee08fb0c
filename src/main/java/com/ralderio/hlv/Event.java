/*
 * Holds one event's fields as plain values. EventListViewAdapter reads them back for each row's
 * text.
 */
package com.ralderio.hlv;

/**
 * One row of the event list.
 */
public class Event {
    private int id;
    private String name, city, startDate, endDate;

    /**
     * An empty id is kept as 0, which Utility.isNotNull(int) rejects.
     */
    public void setId(String id) {
        // Surrounding spaces are trimmed before parsing, so " 17 " gives 17. Text that is not a
        // whole number makes parseInt throw NumberFormatException.
        this.id = Utility.isNotNull(id) ? Integer.parseInt(id.trim()) : 0;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
