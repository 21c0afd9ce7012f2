/*
 * Plain serializable holder for one person. It keeps a local database id, one id per import
 * source, name and display fields, and the person's events. Beyond the accessors, only toString
 * does any work. The events list starts empty, and setEvents stores the list it is given, so the
 * user and the caller then share that list. There is no equals override, so two users are equal
 * only when they are the same object.
 */
package com.dravevia.bithdayapp.model.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * A person with the ids it has in the networks it was imported from, and its events.
 */
public class User implements Serializable {

    private static final long serialVersionUID = -2516512384213540911L;

    /**
     * Null until stored; UserInfoActivity passes it to the edit screen and uses it to look up the
     * person's other events.
     */
    private Long id;

    /**
     * Each source id may be null; UserInfoActivity shows a link for an id only when NavigateUtils
     * builds a URI from it.
     */
    private String facebookId;

    private String vkontakteId;

    private String okId;

    private String mailRuId;

    private String mailRuLink;

    private String googleId;

    private String contactId;

    private String firstName;

    private String lastName;

    private String additionalName;

    private String title;

    private String picUrl;

    private String note;

    /**
     * A date without a time of day, unlike Event's boolean updated flag of the same name.
     */
    private LocalDate updated;

    /**
     * Starts empty rather than null, so a new user's events can be iterated without a check.
     */
    private List<Event> events = new ArrayList<Event>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getVkontakteId() {
        return vkontakteId;
    }

    public void setVkontakteId(String vkontakteId) {
        this.vkontakteId = vkontakteId;
    }

    public String getOkId() {
        return okId;
    }

    public void setOkId(String okId) {
        this.okId = okId;
    }

    public String getMailRuId() {
        return mailRuId;
    }

    public void setMailRuId(String mailRuId) {
        this.mailRuId = mailRuId;
    }

    public String getMailRuLink() {
        return mailRuLink;
    }

    public void setMailRuLink(String mailRuLink) {
        this.mailRuLink = mailRuLink;
    }

    public String getGoogleId() {
        return googleId;
    }

    public void setGoogleId(String googleId) {
        this.googleId = googleId;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getAdditionalName() {
        return additionalName;
    }

    public void setAdditionalName(String additionalName) {
        this.additionalName = additionalName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public LocalDate getUpdated() {
        return updated;
    }

    public void setUpdated(LocalDate updated) {
        this.updated = updated;
    }

    public List<Event> getEvents() {
        return events;
    }

    /**
     * DataSource sets an empty list for a user without events.
     */
    public void setEvents(List<Event> events) {
        // Stores the list as given, not a copy, so changes through either reference show in both;
        // passing null makes getEvents return null.
        this.events = events;
    }

    /**
     * Also leaves out facebookId, mailRuId, mailRuLink and note.
     */
    @Override
    public String toString() {
        // Events are left out: each of them refers back to this user.
        return "User{id=" + id
                + ", title='" + title + '\''
                + ", firstName='" + firstName + '\''
                + ", lastName='" + lastName + '\''
                + ", additionalName='" + additionalName + '\''
                + ", vkontakteId='" + vkontakteId + '\''
                + ", okId='" + okId + '\''
                + ", googleId='" + googleId + '\''
                + ", contactId='" + contactId + '\''
                + ", picUrl='" + picUrl + '\''
                + ", updated=" + updated
                + '}';
    }
}
