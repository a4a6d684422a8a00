/*
 * Carries one payment card's stored details, along with the full number and security code, and
 * renders a masked four-line summary of the card.
 */
package com.garrolia.models;

public class CreditCardModel extends BaseModel {
    /**
     * type, which getBrand reads, is a separate field from card_type, which getCardType reads; no
     * setter in this class writes type.
     */
    protected String id, uri, card_type, name, last_four, expiration_month,
            expiration_year, hash, type, security_code, number;
    protected String user_id;
    protected boolean is_valid;

    /**
     * Stores the int as its decimal text, so 42 becomes "42"; this class has no getter for
     * user_id.
     */
    public void setUserId(int user_id) {
        this.user_id = user_id + "";
    }

    /**
     * The security code and full number are kept as plain strings, and getCardDetails never
     * includes them.
     */
    public String getSecurityCode() {
        return this.security_code;
    }

    public void setSecurityCode(String code) {
        this.security_code = code;
    }

    public String getNumber() {
        return this.number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getId() {
        return id;
    }

    public String getUri() {
        return uri;
    }

    public String getCardType() {
        return card_type;
    }

    public String getName() {
        return name;
    }

    public String getLastFour() {
        return last_four;
    }

    public String getExpirationMonth() {
        return expiration_month;
    }

    public String getExpirationYear() {
        return expiration_year;
    }

    public boolean isIsValid() {
        return is_valid;
    }

    public String getHash() {
        return hash;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setCardType(String card_type) {
        this.card_type = card_type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLastFour(String last_four) {
        this.last_four = last_four;
    }

    public void setExpirationMonth(String expiration_month) {
        this.expiration_month = expiration_month;
    }

    public void setExpirationYear(String expiration_year) {
        this.expiration_year = expiration_year;
    }

    /**
     * Sets the validity flag, which isIsValid reads back.
     */
    public void setValid(boolean is_valid) {
        this.is_valid = is_valid;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getBrand() {
        return type;
    }

    /**
     * The lines are brand, name, masked number and expiry, joined by "\n" with none after the
     * last. A null field appears as the text "null", so a missing last_four gives "XXXX XXXX XXXX
     * null".
     */
    public String getCardDetails(){
        String details = type + "\n";
        details += name + "\n";
        details += "XXXX XXXX XXXX " + last_four + "\n";
        details += "Expires: " + expiration_month + " / " + expiration_year;
        return details;
    }
}
