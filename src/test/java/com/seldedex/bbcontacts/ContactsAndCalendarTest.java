/*
 * Checks contact creation against a real Contacts provider and event creation through the calendar
 * app. addContact must turn one JavaScript map into data rows of every supported kind, mapping
 * labels to the provider's type and protocol codes and downloading the image from a local HTTP
 * server; a refused batch must be reported. createEvent must start an insert intent with times in
 * milliseconds and defaults for a missing title and all-day flag, and must answer false once the
 * activity is gone. Rows are read back by mime type in insertion order and flattened so whole
 * fields can be compared in one assertion.
 */
package com.seldedex.bbcontacts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.provider.CalendarContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;

import com.android.providers.contacts.ContactsProvider;
import com.facebook.react.bridge.WritableMap;
import com.seldedex.AppTestCase;
import com.seldedex.calendar.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class ContactsAndCalendarTest extends AppTestCase {

    /**
     * Reads every data row of one mime type, ordered by _id, so rows appear in the order they were
     * inserted.
     */
    private static List<ContentValues> rows(String mimetype) {
        List<ContentValues> rows = new ArrayList<>();
        try (Cursor cursor = app().getContentResolver().query(Data.CONTENT_URI, null,
                Data.MIMETYPE + "=?", new String[]{mimetype}, "_id")) {
            while (cursor.moveToNext()) {
                ContentValues row = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, row);
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Flattens the chosen columns row by row: two rows and three columns give six values, one row
     * after another. A null column value stays null in the result.
     */
    private static String[] values(String mimetype, String... columns) {
        List<String> values = new ArrayList<>();
        for (ContentValues row : rows(mimetype)) {
            for (String column : columns) {
                values.add(row.getAsString(column));
            }
        }
        return values.toArray(new String[0]);
    }

    /**
     * Builds one map per value-and-label pair under the given key; with an odd count the last
     * value is dropped, since 5 / 2 gives 2.
     */
    private static WritableMap[] labelled(String key, String... valuesAndLabels) {
        WritableMap[] items = new WritableMap[valuesAndLabels.length / 2];
        for (int i = 0; i < items.length; i++) {
            items[i] = map(key, valuesAndLabels[2 * i], "label", valuesAndLabels[2 * i + 1]);
        }
        return items;
    }

    @Test
    public void addContactWritesEveryField() throws Exception {
        // The real Contacts provider is registered under the contacts authority before launch, so
        // the module's batch is really applied and can be queried.
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        launch();
        // The image is a real PNG from the assets, served locally so the module downloads it as it
        // would any other URL.
        String image = serve(200, Files.readAllBytes(new File("src/main/assets/drawable-mdpi/placeholder.png").toPath()));
        WritableMap contact = map("givenName", "Ada", "middleName", "M", "familyName", "Lovelace",
            "namePrefix", "Lady", "nameSuffix", "II", "phoneticGivenName", "ay-da",
            "phoneticMiddleName", "em", "phoneticFamilyName", "luv-lace", "nickname", "Countess",
            "note", "Analyst", "organizationName", "Engines", "departmentName", "Maths", "jobTitle", "Writer",
            "birthday", "1815-12-10", "image", image,
            "phoneNumbers", labelled("number", "1", "mobile", "2", "home", "3", "work", "4", "fax"),
            "emailAddresses", labelled("email", "a@h", "home", "a@w", "work", "a@o", "school"),
            "urlAddresses", labelled("url", "https://ada.example", "blog"),
            "instantMessageAddresses", new WritableMap[]{
                map("username", "ada", "service", "Skype", "label", "work"),
                map("username", "ada2", "service", "Signal", "label", "home")},
            "dates", labelled("date", "1835-07-08", "anniversary", "1843-01-01", "Notes published"),
            "postalAddresses", new WritableMap[]{map("label", "home", "address",
                map("street", "12 St James's Square", "city", "London", "state", "Westminster", "zip", "SW1Y"))});
        Answer answer = new Answer();
        module(BbContactsManager.class).addContact(contact, answer);
        // Success answers the callback with no arguments at all.
        assertEquals(0, answer.calls.get(0).length);

        assertArrayEquals(new String[]{"Ada", "M", "Lovelace", "Lady", "II", "ay-da", "em", "luv-lace"},
            values(StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME, StructuredName.MIDDLE_NAME,
                StructuredName.FAMILY_NAME, StructuredName.PREFIX, StructuredName.SUFFIX,
                StructuredName.PHONETIC_GIVEN_NAME, StructuredName.PHONETIC_MIDDLE_NAME,
                StructuredName.PHONETIC_FAMILY_NAME));
        assertArrayEquals(new String[]{"Countess"}, values(Nickname.CONTENT_ITEM_TYPE, Nickname.NAME));
        assertArrayEquals(new String[]{"Analyst"}, values(Note.CONTENT_ITEM_TYPE, Note.NOTE));
        assertArrayEquals(new String[]{"Engines", "Maths", "Writer"}, values(Organization.CONTENT_ITEM_TYPE,
            Organization.COMPANY, Organization.DEPARTMENT, Organization.TITLE));
        // "fax" has no phone type of its own in the module's mapping and is stored as TYPE_OTHER.
        assertArrayEquals(new String[]{"1", "" + Phone.TYPE_MOBILE, "2", "" + Phone.TYPE_HOME, "3", "" + Phone.TYPE_WORK,
            "4", "" + Phone.TYPE_OTHER}, values(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, Phone.TYPE));
        // "school" is stored as Email.TYPE_OTHER.
        assertArrayEquals(new String[]{"a@h", "" + Email.TYPE_HOME, "a@w", "" + Email.TYPE_WORK, "a@o", "" + Email.TYPE_OTHER},
            values(Email.CONTENT_ITEM_TYPE, Email.ADDRESS, Email.TYPE));
        // The address's state and zip go to the provider's REGION and POSTCODE columns.
        assertArrayEquals(new String[]{"12 St James's Square", "London", "Westminster", "SW1Y", "" + StructuredPostal.TYPE_HOME},
            values(StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.STREET, StructuredPostal.CITY,
                StructuredPostal.REGION, StructuredPostal.POSTCODE, StructuredPostal.TYPE));
        assertArrayEquals(new String[]{"https://ada.example", "" + Website.TYPE_BLOG},
            values(Website.CONTENT_ITEM_TYPE, Website.URL, Website.TYPE));
        // A known service such as Skype gets its protocol code and no custom name; any other
        // becomes PROTOCOL_CUSTOM with the service name lower-cased, giving "signal".
        assertArrayEquals(new String[]{"ada", "" + Im.PROTOCOL_SKYPE, "" + Im.TYPE_WORK, null,
                "ada2", "" + Im.PROTOCOL_CUSTOM, "" + Im.TYPE_HOME, "signal"},
            values(Im.CONTENT_ITEM_TYPE, Im.DATA, Im.PROTOCOL, Im.TYPE, Im.CUSTOM_PROTOCOL));
        // The birthday is written as an event row of type birthday; a date labelled "anniversary"
        // gets that type, and any other label gives TYPE_CUSTOM with the label kept.
        assertArrayEquals(new String[]{"1815-12-10", "" + Event.TYPE_BIRTHDAY, null,
                "1835-07-08", "" + Event.TYPE_ANNIVERSARY, null, "1843-01-01", "" + Event.TYPE_CUSTOM, "Notes published"},
            values(Event.CONTENT_ITEM_TYPE, Event.START_DATE, Event.TYPE, Event.LABEL));
        // Only the presence of the downloaded photo bytes is checked, not their content.
        assertNotNull(rows(Photo.CONTENT_ITEM_TYPE).get(0).getAsByteArray(Photo.PHOTO));
    }

    /** A Contacts provider that refuses the batch. */
    public static class RefusingContactsProvider extends ContactsProvider {
        @Override
        public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
                throws OperationApplicationException {
            // Refusing every batch makes the module's failure path run without any bad contact
            // data.
            throw new OperationApplicationException("refused");
        }
    }

    @Test
    public void failedBatchIsReported() throws Exception {
        Robolectric.setupContentProvider(RefusingContactsProvider.class, "com.android.contacts");
        launch();
        Answer answer = new Answer();
        module(BbContactsManager.class).addContact(map("givenName", "Ada"), answer);
        // The failure is answered as one argument: the exception's toString, class name and
        // message.
        assertArrayEquals(new Object[]{"android.content.OperationApplicationException: refused"}, answer.calls.get(0));
        Answer noImage = new Answer();
        // A 404 with an empty body makes the image download fail as well.
        module(BbContactsManager.class).addContact(map("image", serve(404, new byte[0])), noImage);
        // Even with a failed download the callback is answered exactly once.
        assertEquals(1, noImage.calls.size());
    }

    @Test
    public void createEventOpensTheCalendar() {
        launch();
        Answer answer = new Answer();
        Calendar calendar = module(Calendar.class);
        // Times are given in seconds; the first call sets a title and all_day, the second leaves
        // both out.
        calendar.createEvent(map("start_time", 1000, "end_time", 4600, "title", "Service", "all_day", true), answer);
        calendar.createEvent(map("start_time", 1000, "end_time", 4600), answer);
        // Robolectric hands back started intents newest first, so the second, untitled call comes
        // out first.
        Intent untitled = shadowOf(activity.get()).getNextStartedActivity();
        Intent event = shadowOf(activity.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertEquals("vnd.android.cursor.item/event", event.getType());
        // Seconds are multiplied by 1000: 1000 gives 1000000 ms and 4600 gives 4600000 ms.
        assertEquals(1000000L, event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(4600000L, event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        assertEquals("Service", event.getStringExtra(CalendarContract.Events.TITLE));
        assertTrue(event.getBooleanExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false));
        // A missing title becomes "New Event" and a missing all_day becomes false.
        assertEquals("New Event", untitled.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(false, untitled.getBooleanExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true));
        // Each call that starts the calendar answers true.
        assertArrayEquals(new Object[]{true}, answer.calls.get(0));
        assertArrayEquals(new Object[]{true}, answer.calls.get(1));
        activity.pause().stop().destroy();
        calendar.createEvent(map("start_time", 1000, "end_time", 4600), answer);
        // After the activity is destroyed, createEvent answers false.
        assertArrayEquals(new Object[]{false}, answer.calls.get(2));
    }
}
