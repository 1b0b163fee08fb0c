/*
 * Builds the text of a contact card with a chain of setters and renders it in toString, which
 * QRCode.from encodes. The name is fixed at construction and every other field is optional.
 * toString writes a fixed header, then one labelled line per field in a set order, then the
 * closing line.
 */
package com.ralderio.hlv;

/**
 * A contact in vCard 3.0 text. Only the values that are set and not empty get a line.
 */
public class VCard {
    private final String name;
    private String email, address, title, company, phoneNumber, telWork, telDirect, fax, website, note;

    public VCard(String name) {
        this.name = name;
    }

    public VCard setEmail(String email) {
        this.email = email;
        return this;
    }

    public VCard setAddress(String address) {
        this.address = address;
        return this;
    }

    public VCard setTitle(String title) {
        this.title = title;
        return this;
    }

    public VCard setCompany(String company) {
        this.company = company;
        return this;
    }

    public VCard setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        return this;
    }

    public VCard setTelWork(String telWork) {
        this.telWork = telWork;
        return this;
    }

    public VCard setTelDirect(String telDirect) {
        this.telDirect = telDirect;
        return this;
    }

    public VCard setFax(String fax) {
        this.fax = fax;
        return this;
    }

    public VCard setWebsite(String website) {
        this.website = website;
        return this;
    }

    /**
     * Returns nothing, unlike the other setters, so it ends a chain rather than continuing it.
     */
    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public String toString() {
        // Lines end with a bare line feed, and the closing line has none after it.
        StringBuilder card = new StringBuilder("BEGIN:VCARD\nVERSION:3.0\n");
        line(card, "FN:", name);
        line(card, "ORG:", company);
        line(card, "TITLE:", title);
        line(card, "TEL;TYPE=CELL:", phoneNumber);
        line(card, "TEL;TYPE=WORK:", telWork);
        line(card, "TEL;TYPE=VOICE:", telDirect);
        line(card, "TEL;TYPE=FAX:", fax);
        line(card, "EMAIL:", email);
        // The address follows two empty leading fields, so "1 Main St" is written as "ADR:;;1 Main
        // St".
        line(card, "ADR:;;", address);
        line(card, "URL:", website);
        line(card, "NOTE:", note);
        return card.append("END:VCARD").toString();
    }

    private static void line(StringBuilder card, String label, String value) {
        // Skips null or blank values and trims the rest, so a name of " Jo " gives "FN:Jo". A
        // blank name leaves out the FN line as well.
        if (Utility.isNotNull(value)) {
            card.append(label).append(value.trim()).append('\n');
        }
    }
}
