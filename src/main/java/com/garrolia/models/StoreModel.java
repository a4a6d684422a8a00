/*
 * Models a store with its ids, contact details, ordering options and weekly hours, and turns
 * stored "HH:mm" times into display text and an open-now check. StoreModel holds a HoursModel,
 * which maps each weekday to a DayModel. getFormattedHours walks the days through getDay and asks
 * each DayModel for its text. DayModel.isOpen compares the current time with that day's times,
 * while StoreModel.isOpen only returns a stored flag.
 */
package com.garrolia.models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class StoreModel extends BaseModel {
    protected int id, brand_id;
    /**
     * Starts true; this class reads it but never changes it.
     */
    protected boolean isParticipating = true;
    /**
     * A boxed Integer, so a store without a franchise can hold null, unlike brand_id, which
     * defaults to 0.
     */
    protected Integer franchise_id;
    protected String name, phone;
    protected AddressModel address;
    protected HoursModel hours;
    protected boolean allows_pickup, allows_delivery;
    protected String external_menu_url;
    protected boolean accepts_credit_card, accepts_cash;
    protected boolean is_open;

    public StoreModel() {

    }

    public boolean isOpen() {
        return is_open;
    }

    /**
     * May be null; getFormattedHours calls getDay on the result, so a store without hours throws
     * there.
     */
    public HoursModel getHours() {
        return hours;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isParticipating() {
        return isParticipating;
    }

    public int getBrandId() {
        return brand_id;
    }

    public void setBrandId(int brandId) {
        this.brand_id = brandId;
    }

    public Integer getFranchiseId() {
        return franchise_id;
    }

    public void setFranchiseId(Integer franchiseId) {
        this.franchise_id = franchiseId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * A null address yields a new empty AddressModel on each call, so edits to that returned
     * object are not kept on the store.
     */
    public AddressModel getAddress() {
        return address == null ? new AddressModel() : address;
    }

    public void setAddress(AddressModel address) {
        this.address = address;
    }

    /**
     * Boxes the primitive field, so the result is never null.
     */
    public Boolean allowsPickup() {
        return allows_pickup;
    }

    public Boolean allowsDelivery() {
        return allows_delivery;
    }

    public boolean acceptsCash() {
        return accepts_cash;
    }

    /**
     * Both null and "" give null, so callers need only one null check for a missing menu url.
     */
    public String getExternalUrl() {
        return (external_menu_url == null || external_menu_url.equals("") ? null
                : external_menu_url);
    }

    public boolean acceptsCreditCard() {
        return accepts_credit_card;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * One DayModel per weekday; any of them may be null.
     */
    public static class HoursModel extends BaseModel {
        protected DayModel sunday, monday, tuesday, wednesday, thursday, friday,
                saturday;

        public enum Day
        {
            SUNDAY,MONDAY,TUESDAY,WEDNESDAY,THURSDAY,FRIDAY,SATURDAY
        }

        /**
         * Returns the stored DayModel, which may be null. The default branch is reached only by a
         * constant outside the seven listed, and a null day throws in the switch.
         */
        public DayModel getDay(Day day) {
            DayModel dayModel;
            switch(day) {
                case SUNDAY:
                    dayModel = sunday;
                    break;
                case MONDAY:
                    dayModel = monday;
                    break;
                case TUESDAY:
                    dayModel = tuesday;
                    break;
                case WEDNESDAY:
                    dayModel = wednesday;
                    break;
                case THURSDAY:
                    dayModel = thursday;
                    break;
                case FRIDAY:
                    dayModel = friday;
                    break;
                case SATURDAY:
                    dayModel = saturday;
                    break;
                default:
                    dayModel = new DayModel();
                    break;
            }
            return dayModel;
        }
    }

    /**
     * For Monday "09:00" to "17:00" in an English locale the first line is "Monday: 9:00AM -
     * 5:00PM". Lines run Monday to Sunday with no trailing newline, and a null DayModel for any
     * day throws.
     */
    public String getFormattedHours() {
        StringBuilder builder = new StringBuilder();
        DayModel day = getHours().getDay(HoursModel.Day.MONDAY);
        builder.append("Monday: ").append(day.getFormattedDay()).append("\n");
        day = getHours().getDay(HoursModel.Day.TUESDAY);
        builder.append("Tuesday: ").append(day.getFormattedDay()).append("\n");
        day = getHours().getDay(HoursModel.Day.WEDNESDAY);
        builder.append("Wednesday: ").append(day.getFormattedDay()).append("\n");
        day = getHours().getDay(HoursModel.Day.THURSDAY);
        builder.append("Thursday: ").append(day.getFormattedDay()).append("\n");
        day = getHours().getDay(HoursModel.Day.FRIDAY);
        builder.append("Friday: ").append(day.getFormattedDay()).append("\n");
        day = getHours().getDay(HoursModel.Day.SATURDAY);
        builder.append("Saturday: ").append(day.getFormattedDay()).append("\n");
        day = getHours().getDay(HoursModel.Day.SUNDAY);
        builder.append("Sunday: ").append(day.getFormattedDay());
        return builder.toString();
    }

    /**
     * open and close hold "HH:mm" text; null in either marks the day "Closed" in getFormattedDay.
     */
    public static class DayModel extends BaseModel {
        protected String open, close;

        /**
         * Parses open and close as "HH:mm" and places them on today's date. Any parse failure,
         * including a null time, returns false.
         */
        public boolean isOpen() {
            boolean result = false;

            SimpleDateFormat inFormat = new SimpleDateFormat(
                    "HH:mm", Locale.getDefault());

            // All three calendars start at the current instant, so only hour and minute are
            // replaced below, and the date, seconds and milliseconds stay those of now.
            Calendar date_now = GregorianCalendar.getInstance();
            Calendar date_open = GregorianCalendar.getInstance();
            Calendar date_close = GregorianCalendar.getInstance();

            Calendar temp = GregorianCalendar.getInstance();
            try {
                // Parsing "HH:mm" alone gives a fixed default date, which is why only the hour and
                // minute are copied out of temp.
                temp.setTime(inFormat.parse(open));
                date_open.set(Calendar.HOUR_OF_DAY, temp.get(Calendar
                        .HOUR_OF_DAY));
                date_open.set(Calendar.MINUTE, temp.get(Calendar.MINUTE));
                temp.setTime(inFormat.parse(close));
                date_close.set(Calendar.HOUR_OF_DAY, temp.get(Calendar
                        .HOUR_OF_DAY));
                date_close.set(Calendar.MINUTE, temp.get(Calendar.MINUTE));

                // Closing time past midnight belongs to the next day, or, before that closing
                // time, the opening belongs to the day before
                if(date_close.get(Calendar.HOUR_OF_DAY) < date_open.get
                        (Calendar.HOUR_OF_DAY)) {
                    // Take open "18:00" and close "02:00". At 01:00, now is before today's 02:00,
                    // so opening moves back to yesterday 18:00. At 20:00, closing moves to
                    // tomorrow 02:00. Both cases count as open.
                    if(date_now.before(date_close))
                        date_open.add(Calendar.DAY_OF_YEAR, -1);
                    else
                        date_close.set(Calendar.DAY_OF_YEAR,
                                date_close.get(Calendar.DAY_OF_YEAR)+1);
                }
            } catch (Exception e) {
                // Any exception, including one from a null open or close, reports the store as
                // closed.
                return result;
            }
            // The bounds are strict, so a time equal to the opening or closing moment counts as
            // closed.
            if(date_now.after(date_open) && date_now.before(date_close)) {
                result = true;
            }

            return result;
        }

        public String getFormattedDay() {
            if(open == null || close == null) {
                return "Closed";
            } else {
                return getOpen() + " - " + getClose();
            }
        }

        public String getOpen() {
            return to12Hour(open);
        }

        public String getClose() {
            return to12Hour(close);
        }

        /**
         * Reformats "HH:mm" to "h:mma" in the default locale. In an English locale "09:30" becomes
         * "9:30AM". Unparseable text returns "". A null argument throws, so getFormattedDay checks
         * for null first.
         */
        private String to12Hour(String time24) {
            SimpleDateFormat inFormat = new SimpleDateFormat(
                    "HH:mm", Locale.getDefault());
            String s = "";
            Date date;
            try {
                date = inFormat.parse(time24);
            } catch (ParseException e) {
                return s;
            }
            // "h" drops the leading zero of the hour, and "a" adds the locale's AM/PM marker.
            SimpleDateFormat outFormat =
                    new SimpleDateFormat("h:mma", Locale.getDefault());
            s = outFormat.format(date);
            return s;
        }
    }
}
