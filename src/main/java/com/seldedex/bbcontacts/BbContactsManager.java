/*
 * Adds one contact to the device's address book on behalf of JavaScript callers, through a React
 * Native bridge module. addContact reads an optional field map and turns each list of phones,
 * emails, postal addresses, websites, messaging handles and dates into parallel arrays of values
 * and platform type codes using the mapStringTo helpers. When an image URL is given, it downloads
 * the photo with getBitmapFromURL. It then builds one ContentProviderOperation batch, a
 * raw-contact insert followed by data rows that point back to it, and applies the batch in a
 * single call. The callback gets no argument on success and an error string on failure.
 */
package com.seldedex.bbcontacts;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Bridge module exposed to JavaScript under the name from getName. It keeps no state beyond the
 * React context passed to the constructor, which addContact uses to reach the content resolver.
 */
public class BbContactsManager extends ReactContextBaseJavaModule {

  public BbContactsManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * JavaScript code looks this module up as BbContacts, so changing the string breaks every
     * caller that uses that name.
     */
    @Override
    public String getName() {
        return "BbContacts";
    }

    /**
     * Everything here runs on the thread the bridge calls it on, including the network fetch of
     * the photo, so a slow image URL delays the whole insert. Every key is optional: a missing key
     * gives null and its row is skipped. The name row is the exception and is always written.
     */
    @ReactMethod
    public void addContact(ReadableMap contact, Callback callback) {
      // Each scalar is null when its key is absent, and the blocks below test for null to decide
      // whether to add a row or a column.
      String givenName = contact.hasKey("givenName") ? contact.getString("givenName") : null;
      String middleName = contact.hasKey("middleName") ? contact.getString("middleName") : null;
      String familyName = contact.hasKey("familyName") ? contact.getString("familyName") : null;
      String namePrefix = contact.hasKey("namePrefix") ? contact.getString("namePrefix") : null;
      String nameSuffix = contact.hasKey("nameSuffix") ? contact.getString("nameSuffix") : null;
      String phoneticGivenName = contact.hasKey("phoneticGivenName") ? contact.getString("phoneticGivenName") : null;
      String phoneticMiddleName = contact.hasKey("phoneticMiddleName") ? contact.getString("phoneticMiddleName") : null;
      String phoneticFamilyName = contact.hasKey("phoneticFamilyName") ? contact.getString("phoneticFamilyName") : null;
      String nickname = contact.hasKey("nickname") ? contact.getString("nickname") : null;
      String organizationName = contact.hasKey("organizationName") ? contact.getString("organizationName") : null;
      String departmentName = contact.hasKey("departmentName") ? contact.getString("departmentName") : null;
      String jobTitle = contact.hasKey("jobTitle") ? contact.getString("jobTitle") : null;
      String birthday = contact.hasKey("birthday") ? contact.getString("birthday") : null;
      String note = contact.hasKey("note") ? contact.getString("note") : null;

      // Values and labels go into two arrays of equal length, so index i of each describes the
      // same entry. Each entry needs both a number and a label string, because the label feeds a
      // string switch and a null label would throw NullPointerException there.
      ReadableArray phoneNumbers = contact.hasKey("phoneNumbers") ? contact.getArray("phoneNumbers") : null;
      String[] phones = null;
      Integer[] phoneLabels = null;

      if (phoneNumbers != null) {
        phones = new String[phoneNumbers.size()];
        phoneLabels = new Integer[phoneNumbers.size()];
        for (int i = 0; i < phoneNumbers.size(); i++) {
          phones[i] = phoneNumbers.getMap(i).getString("number");
          phoneLabels[i] = mapStringToPhoneType(phoneNumbers.getMap(i).getString("label"));
        }
      }

      // Same parallel-array layout as the phones, taken from the email and label keys.
      ReadableArray emailAddresses = contact.hasKey("emailAddresses") ? contact.getArray("emailAddresses") : null;
      String[] emails = null;
      Integer[] emailLabels = null;
      if (emailAddresses != null) {
        emails = new String[emailAddresses.size()];
        emailLabels = new Integer[emailAddresses.size()];
        for (int i = 0; i < emailAddresses.size(); i++) {
          emails[i] = emailAddresses.getMap(i).getString("email");
          emailLabels[i] = mapStringToEmailType(emailAddresses.getMap(i).getString("label"));
        }
      }

      // The download happens before any operation is built. A network failure therefore ends the
      // call with the error string, and nothing is written.
      String imageUrl = contact.hasKey("image") ? contact.getString("image") : null;
      Bitmap bitmap = null;
      if (imageUrl != null) {
        try {
          bitmap = getBitmapFromURL(imageUrl);
        } catch (IOException e) {
          callback.invoke(e.toString());
          return;
        }
      }

      // Each entry holds a nested address map plus a label. The nested map becomes an Address, and
      // the label goes through mapStringToAddressType.
      ReadableArray postalAddresses = contact.hasKey("postalAddresses") ? contact.getArray("postalAddresses") : null;
      Address[] postalAddressObjects = null;
      Integer[] postalAddressLabels = null;
      if (postalAddresses != null) {
        postalAddressObjects = new Address[postalAddresses.size()];
        postalAddressLabels = new Integer[postalAddresses.size()];
        for (int i = 0; i < postalAddresses.size(); i++) {
          postalAddressObjects[i] = new Address(postalAddresses.getMap(i).getMap("address"));
          postalAddressLabels[i] = mapStringToAddressType(postalAddresses.getMap(i).getString("label"));
        }
      }

      // Website labels are lowercased before matching, so Blog and blog both give TYPE_BLOG.
      ReadableArray urlAddresses = contact.hasKey("urlAddresses") ? contact.getArray("urlAddresses") : null;
      String[] urls = null;
      Integer[] urlTypes = null;
      if (urlAddresses != null) {
        urls = new String[urlAddresses.size()];
        urlTypes = new Integer[urlAddresses.size()];
        for (int i = 0; i < urlAddresses.size(); i++) {
          urls[i] = urlAddresses.getMap(i).getString("url");
          urlTypes[i] = mapStringToWebsiteType(urlAddresses.getMap(i).getString("label"));
        }
      }

      // Three parallel arrays hold the handle, a protocol code from the service name and a
      // home/work/other code from the label. The raw service string is read again from imAddresses
      // when custom protocols are written.
      ReadableArray imAddresses = contact.hasKey("instantMessageAddresses") ? contact.getArray("instantMessageAddresses") : null;
      String[] usernames = null;
      Integer[] imProtocols = null;
      Integer[] imLabels = null;
      if (imAddresses != null) {
        usernames = new String[imAddresses.size()];
        imProtocols = new Integer[imAddresses.size()];
        imLabels = new Integer[imAddresses.size()];
        for (int i = 0; i < imAddresses.size(); i++) {
          usernames[i] = imAddresses.getMap(i).getString("username");
          imProtocols[i] = mapStringToIMProtocol(imAddresses.getMap(i).getString("service"));
          imLabels[i] = mapStringToIMLabel(imAddresses.getMap(i).getString("label"));
        }
      }

      // Date labels other than anniversary or other become TYPE_CUSTOM. The original label text is
      // read again from dateEntries when the row is built.
      ReadableArray dateEntries = contact.hasKey("dates") ? contact.getArray("dates") : null;
      String[] dates = null;
      Integer[] dateTypes = null;
      if (dateEntries != null) {
        dates = new String[dateEntries.size()];
        dateTypes = new Integer[dateEntries.size()];
        for (int i = 0; i < dateEntries.size(); i++) {
          dates[i] = dateEntries.getMap(i).getString("date");
          dateTypes[i] = mapStringToDateLabel(dateEntries.getMap(i).getString("label"));
        }
      }

      // Index 0 of the batch is the raw contact. Every data row below uses
      // withValueBackReference(RAW_CONTACT_ID, 0) to pick up the id this insert produces, so this
      // operation must stay first. Account type and name are both set to null.
      ArrayList<ContentProviderOperation> ops = new ArrayList<>();
      ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
          .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
          .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
          .build());

      // The name row is always added at index 1, so the batch has at least two operations. Given,
      // middle and family names are written even when null, while the prefix, suffix and phonetic
      // parts below are added only when present.
      ContentProviderOperation.Builder op = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
          .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
          .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
          .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, givenName)
          .withValue(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, middleName)
          .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, familyName);

      if (namePrefix != null) {
        op = op.withValue(ContactsContract.CommonDataKinds.StructuredName.PREFIX, namePrefix);
      }
      if (nameSuffix != null) {
        op = op.withValue(ContactsContract.CommonDataKinds.StructuredName.SUFFIX, nameSuffix);
      }
      if (phoneticGivenName != null) {
        op = op.withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME, phoneticGivenName);
      }
      if (phoneticMiddleName != null) {
        op = op.withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME, phoneticMiddleName);
      }
      if (phoneticFamilyName != null) {
        op = op.withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME, phoneticFamilyName);
      }
      ops.add(op.build());

      // Each optional row follows the same pattern: build into op, then add op.build(). Keeping op
      // pointed at the builder of the most recent row is what lets the final step re-issue that
      // row with a yield point.
      if (nickname != null) {
        op = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)
            .withValue(ContactsContract.CommonDataKinds.Nickname.NAME, nickname);
        ops.add(op.build());
      }

      if (note != null) {
        op = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
            .withValue(ContactsContract.CommonDataKinds.Note.NOTE, note);
        ops.add(op.build());
      }

      // Department and job title are stored only inside the organization row, so without
      // organizationName they are dropped even when given.
      if (organizationName != null) {
        op = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
            .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, organizationName);
        if (departmentName != null) {
          op = op.withValue(ContactsContract.CommonDataKinds.Organization.DEPARTMENT, departmentName);
        }
        if (jobTitle != null) {
          op = op.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, jobTitle);
        }
        ops.add(op.build());
      }

      // The birthday field produces its own event row typed TYPE_BIRTHDAY, separate from the dates
      // list handled further down.
      if (birthday != null) {
        op = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
            .withValue(ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY)
            .withValue(ContactsContract.CommonDataKinds.Event.START_DATE, birthday);
        ops.add(op.build());
      }

      // The ternary bound makes the loop run zero times when the phoneNumbers key was absent.
      for (int i = 0; i < (phones != null ? phones.length : 0); i++) {
        op = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
            .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phones[i])
            .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, phoneLabels[i]);
        ops.add(op.build());
      }

      for (int i = 0; i < (emails != null ? emails.length : 0); i++) {
        op = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
            .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, emails[i])
            .withValue(ContactsContract.CommonDataKinds.Email.TYPE, emailLabels[i]);
        ops.add(op.build());
      }

      // BitmapFactory returns null for data it cannot decode, and in that case no photo row is
      // added. PNG is lossless, so the quality argument 75 does not change the bytes.
      if (bitmap != null) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 75, stream);
        op = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
          .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
          .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
          .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, stream.toByteArray());
        ops.add(op.build());

        try {
          stream.flush();
        } catch (IOException e) {
          callback.invoke(e.toString());
        }
      }

      // Only city, state (stored as REGION), street and zip (stored as POSTCODE) are copied; any
      // other keys in the nested map are ignored.
      for (int i = 0; i < (postalAddressObjects != null ? postalAddressObjects.length : 0); i++) {
        op = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
            .withValue(ContactsContract.Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
            .withValue(StructuredPostal.CITY, postalAddressObjects[i].getCity())
            .withValue(StructuredPostal.REGION, postalAddressObjects[i].getState())
            .withValue(StructuredPostal.STREET, postalAddressObjects[i].getStreet())
            .withValue(StructuredPostal.POSTCODE, postalAddressObjects[i].getZip())
            .withValue(StructuredPostal.TYPE, postalAddressLabels[i]);
        ops.add(op.build());
      }

      for (int i = 0; i < (urls != null ? urls.length : 0); i++) {
        op = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
            .withValue(ContactsContract.CommonDataKinds.Website.URL, urls[i])
            .withValue(ContactsContract.CommonDataKinds.Website.TYPE, urlTypes[i]);
        ops.add(op.build());
      }

      for (int i = 0; i < (usernames != null ? usernames.length : 0); i++) {
        op = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)
            .withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, imProtocols[i])
            .withValue(ContactsContract.CommonDataKinds.Im.TYPE, imLabels[i])
            .withValue(ContactsContract.CommonDataKinds.Im.DATA, usernames[i]);

        // For services the mapper does not recognise, the lowercased service name is stored as the
        // custom protocol. For example, service "ChatX" gives PROTOCOL_CUSTOM plus CUSTOM_PROTOCOL
        // "chatx".
        if (imProtocols[i].equals(ContactsContract.CommonDataKinds.Im.PROTOCOL_CUSTOM)) {
          op = op.withValue(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL, imAddresses.getMap(i).getString("service").toLowerCase());
        }
        ops.add(op.build());
      }

      for (int i = 0; i < (dates != null ? dates.length : 0); i++) {
        op = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
            .withValue(ContactsContract.CommonDataKinds.Event.TYPE, dateTypes[i])
            .withValue(ContactsContract.CommonDataKinds.Event.START_DATE, dates[i]);

        // Custom events keep the label exactly as sent, without lowercasing: a label "Graduation"
        // gives TYPE_CUSTOM with LABEL "Graduation". A label "birthday" in this list also lands
        // here, because the date mapper does not match it.
        if (dateTypes[i].equals(ContactsContract.CommonDataKinds.Event.TYPE_CUSTOM)) {
          op = op.withValue(ContactsContract.CommonDataKinds.Event.LABEL, dateEntries.getMap(i).getString("label"));
        }
        ops.add(op.build());
      }

      // Replaces the last operation with the same row marked yield-allowed, which gives the
      // provider a yield point only after the whole contact has been written. This works because
      // op is always the builder of the last added row. With no optional data, that is the name
      // row at index 1.
      ops.set(ops.size() - 1, op.withYieldAllowed(true).build());

      Context context = getReactApplicationContext();

      // The whole contact goes through one applyBatch call. Any exception the provider raises is
      // reported to the callback as its toString.
      try {
        context
          .getContentResolver()
          .applyBatch(ContactsContract.AUTHORITY, ops);
        callback.invoke();
      } catch (Exception e) {
        callback.invoke(e.toString());
      }
    }

    /**
     * Matches the exact lowercase strings only, so any other value, including Mobile with a
     * capital letter, maps to TYPE_OTHER. A null argument throws NullPointerException from the
     * string switch.
     */
    private int mapStringToPhoneType(String type) {
      switch (type) {
        case "mobile":
          return ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
        case "home":
          return ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
        case "work":
          return ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
        default:
          return ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
      }
    }

    /**
     * Same matching rules as mapStringToPhoneType, but it yields Email type codes.
     */
    private int mapStringToEmailType(String type) {
      switch (type) {
        case "mobile":
          return ContactsContract.CommonDataKinds.Email.TYPE_MOBILE;
        case "home":
          return ContactsContract.CommonDataKinds.Email.TYPE_HOME;
        case "work":
          return ContactsContract.CommonDataKinds.Email.TYPE_WORK;
        default:
          return ContactsContract.CommonDataKinds.Email.TYPE_OTHER;
      }
    }

    /**
     * Matches home or work in exact case only; everything else becomes TYPE_OTHER.
     */
    private int mapStringToAddressType(String type) {
      switch (type) {
        case "home":
          return ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME;
        case "work":
          return ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK;
        default:
          return ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER;
      }
    }

    /**
     * Lowercases the label first, so matching ignores case. Unknown labels map to TYPE_OTHER.
     */
    private Integer mapStringToWebsiteType(String type) {
      switch (type.toLowerCase()) {
        case "homepage":
          return ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE;
        case "blog":
          return ContactsContract.CommonDataKinds.Website.TYPE_BLOG;
        case "profile":
          return ContactsContract.CommonDataKinds.Website.TYPE_PROFILE;
        case "home":
          return ContactsContract.CommonDataKinds.Website.TYPE_HOME;
        case "work":
          return ContactsContract.CommonDataKinds.Website.TYPE_WORK;
        case "ftp":
          return ContactsContract.CommonDataKinds.Website.TYPE_FTP;
        default:
          return ContactsContract.CommonDataKinds.Website.TYPE_OTHER;
      }
    }

    /**
     * Matches the built-in protocols without regard to case; google_talk must include the
     * underscore. Anything else returns PROTOCOL_CUSTOM, which addContact checks before storing
     * the service name as a custom protocol.
     */
    private Integer mapStringToIMProtocol(String protocol) {
      switch (protocol.toLowerCase()) {
        case "aim":
          return ContactsContract.CommonDataKinds.Im.PROTOCOL_AIM;
        case "msn":
          return ContactsContract.CommonDataKinds.Im.PROTOCOL_MSN;
        case "yahoo":
          return ContactsContract.CommonDataKinds.Im.PROTOCOL_YAHOO;
        case "skype":
          return ContactsContract.CommonDataKinds.Im.PROTOCOL_SKYPE;
        case "qq":
          return ContactsContract.CommonDataKinds.Im.PROTOCOL_QQ;
        case "google_talk":
          return ContactsContract.CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK;
        case "icq":
          return ContactsContract.CommonDataKinds.Im.PROTOCOL_ICQ;
        case "jabber":
          return ContactsContract.CommonDataKinds.Im.PROTOCOL_JABBER;
        case "netmeeting":
          return ContactsContract.CommonDataKinds.Im.PROTOCOL_NETMEETING;
        default:
          return ContactsContract.CommonDataKinds.Im.PROTOCOL_CUSTOM;
      }
    }

    /**
     * Matches without regard to case and tells apart only home and work; every other label becomes
     * TYPE_OTHER.
     */
    private Integer mapStringToIMLabel(String label) {
      switch (label.toLowerCase()) {
        case "home":
          return ContactsContract.CommonDataKinds.Im.TYPE_HOME;
        case "work":
          return ContactsContract.CommonDataKinds.Im.TYPE_WORK;
        default:
          return ContactsContract.CommonDataKinds.Im.TYPE_OTHER;
      }
    }

    /**
     * Returns TYPE_CUSTOM for every label except anniversary and other, and addContact then copies
     * the raw label into the event row.
     */
    private Integer mapStringToDateLabel(String label) {
      switch (label.toLowerCase()) {
        case "anniversary":
          return ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY;
        case "other":
          return ContactsContract.CommonDataKinds.Event.TYPE_OTHER;
        default:
          return ContactsContract.CommonDataKinds.Event.TYPE_CUSTOM;
      }
    }

    /**
     * Fetches and decodes an image with a blocking HTTP request on the caller's thread. Connection
     * and read errors surface as IOException, while content that BitmapFactory cannot decode
     * yields null rather than an exception.
     */
    public static Bitmap getBitmapFromURL(String src) throws IOException {
        URL url = new URL(src);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoInput(true);
        connection.connect();
        InputStream input = connection.getInputStream();
        try {
            return BitmapFactory.decodeStream(input);
        } finally {
            input.close();
            connection.disconnect();
        }
    }

      /**
       * Holds the four address parts read from one postalAddresses entry. addContact reads them
       * through the getters when it builds the structured-postal rows.
       */
      class Address {
    private String city;
    private String state;
    private String street;
    private String zip;

    public Address(String city, String state, String street, String zip) {
      this.city = city;
      this.state = state;
      this.street = street;
      this.zip = zip;
    }

    /**
     * Reads the city, state, street and zip keys of the nested address map; state is later written
     * to the REGION column.
     */
    public Address(ReadableMap addressMap) {
      this.city = addressMap.getString("city");
      this.state = addressMap.getString("state");
      this.street = addressMap.getString("street");
      this.zip = addressMap.getString("zip");
    }

    public String getCity() {
      return city;
    }

    public String getState() {
      return state;
    }

    public String getStreet() {
      return street;
    }

    public String getZip() {
      return zip;
    }
  }
}
