package com.ralrorel.engine.calendar;

import android.content.ContentValues;

import java.util.Collections;
import java.util.List;

/**
 * Collects event columns under the same keys that Event compares, then builds an Event from them.
 */
public class Event$Builder {

    private final ContentValues mValues;
    private List mReminders;
    private List mAttendees;

    /**
     * Starts with no values and empty lists. Calling build() without any setter gives an event
     * with no columns, reminders or attendees.
     */
    public Event$Builder() {
        mValues = new ContentValues();
        mReminders = Collections.emptyList();
        mAttendees = Collections.emptyList();
    }

    /**
     * Each setter overwrites an earlier value for the same key. A null String is stored as a null
     * entry, not left out.
     */
    public Event$Builder setTitle(String title) {
        mValues.put("title", title);
        return this;
    }

    public Event$Builder setDescription(String description) {
        mValues.put("description", description);
        return this;
    }

    public Event$Builder  setEventLocation(String eventLocation) {
        mValues.put("eventLocation", eventLocation);
        return this;
    }

    public Event$Builder setEventColor(long eventColor) {
        mValues.put("eventColor", eventColor);
        return this;
    }

    public Event$Builder  setStatus(long eventStatus) {
        mValues.put("eventStatus", eventStatus);
        return this;
    }

    public Event$Builder  setSelfAttendeeStatus(long selfAttendeeStatus) {
        mValues.put("selfAttendeeStatus", selfAttendeeStatus);
        return this;
    }

    public Event$Builder setDstart(long dtstart) {
        mValues.put("dtstart", dtstart);
        return this;
    }

    public Event$Builder setDtend(long dtend) {
        mValues.put("dtend", dtend);
        return this;
    }

    public Event$Builder setDuration(String duration) {
        mValues.put("duration", duration);
        return this;
    }

    public Event$Builder setEventTimezone(String eventTimezone) {
        mValues.put("eventTimezone", eventTimezone);
        return this;
    }

    public Event$Builder setEventEndTimezone(String eventEndTimezone) {
        mValues.put("eventEndTimezone", eventEndTimezone);
        return this;
    }

    public Event$Builder setAllDay(long allDay) {
        mValues.put("allDay", allDay);
        return this;
    }

    public Event$Builder setAccessLevel(long accessLevel) {
        mValues.put("accessLevel", accessLevel);
        return this;
    }

    public Event$Builder setAvailability(long availability) {
        mValues.put("availability", availability);
        return this;
    }

    public Event$Builder setHasAlarm(long hasAlarm) {
        mValues.put("hasAlarm", hasAlarm);
        return this;
    }

    public Event$Builder setHasExtendedProperties(long hasExtendedProperties) {
        mValues.put("hasExtendedProperties", hasExtendedProperties);
        return this;
    }

    public Event$Builder setRrule(String rrule) {
        mValues.put("rrule", rrule);
        return this;
    }

    public Event$Builder setRdate(String rdate) {
        mValues.put("rdate", rdate);
        return this;
    }

    public Event$Builder setExrule(String exrule) {
        mValues.put("exrule", exrule);
        return this;
    }

    public Event$Builder setExdate(String exdate) {
        mValues.put("exdate", exdate);
        return this;
    }

    public Event$Builder setLastDate(long lastDate) {
        mValues.put("lastDate", lastDate);
        return this;
    }

    public Event$Builder setHasAttendeeData(long hasAttendeeData) {
        mValues.put("hasAttendeeData", hasAttendeeData);
        return this;
    }

    public Event$Builder setGuestsCanModify(long guestsCanModify) {
        mValues.put("guestsCanModify", guestsCanModify);
        return this;
    }

    public Event$Builder setGuestsCanInviteOthers(long guestsCanInviteOthers) {
        mValues.put("guestsCanInviteOthers", guestsCanInviteOthers);
        return this;
    }

    public Event$Builder setGuestsCanSeeGuests(long guestsCanSeeGuests) {
        mValues.put("guestsCanSeeGuests", guestsCanSeeGuests);
        return this;
    }

    public Event$Builder setOrganizer(String organizer) {
        mValues.put("organizer", organizer);
        return this;
    }

    /**
     * The list is kept by reference, but build() copies it. Later changes to it only affect events
     * built afterwards.
     */
    public Event$Builder setReminders(List reminders) {
        mReminders = reminders;
        return this;
    }

    public Event$Builder setAttendees(List attendees) {
        mAttendees = attendees;
        return this;
    }

    /**
     * Can be called more than once. Each Event copies the values and lists, so events built
     * earlier don't change when the builder is reused.
     */
    public Event build() {
        return new Event(mValues, mReminders, mAttendees);
    }

}
