/*
 * Turns TV XML responses into channel, record and reminder objects, and builds the XML command
 * text that schedules a recording or reminder. getActiveChannelList and getProgram pass each
 * service element to parseProgram. getRecordList and getReminderList first escape ampersands and
 * blank out apostrophes inside event names, then pass each record or timer element to
 * parseTimedObject. All four reuse the single pull parser field and reset its input on every call,
 * which is why they are synchronized. createTimedObjXML works in the other direction: it splits a
 * timed object's dates into separate fields, after an optional shift from local to UTC wall-clock
 * time by modifyDateToGMT0.
 */
package com.welderia.supertvcommunicator;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parses TV responses with a single shared pull parser; the parsing methods are synchronized, as
 * responses to commands sent together arrive on several threads at once.
 */
public class VSMessageParser {
    private XmlPullParserFactory factory;
    private XmlPullParser xpp;
    /**
     * SimpleDateFormat is not thread-safe; it is used only in parseTimedObject, which is reached
     * only from the synchronized list methods.
     */
    SimpleDateFormat dateFormat;

    public VSMessageParser() {
        try {
            factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            xpp = factory.newPullParser();
            // Record and timer times arrive as yyyy/MM/dd-HH:mm in UTC, so each parsed Date is an
            // absolute instant. Both fields sit after newPullParser in the same try, so they are
            // set only if parser creation succeeded.
            dateFormat = new SimpleDateFormat("yyyy/MM/dd-HH:mm", Locale.ENGLISH);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
    }

    public synchronized ArrayList<VSChannelFromTV> getActiveChannelList(StringReader channelSource) {
        ArrayList<VSChannelFromTV> activeChannelList = new ArrayList<VSChannelFromTV>();
        String networkName = null;

        try {
            xpp.setInput(channelSource);
            xpp.getEventType();
            while (xpp.next() != XmlPullParser.END_DOCUMENT) {
                if (xpp.getEventType() == XmlPullParser.START_TAG) {
                    // The network attribute stays in effect for every later service element, so
                    // each channel gets the most recent active_list network, or null if none came
                    // before it.
                    if (xpp.getName().equalsIgnoreCase("active_list")) {
                        int acount = xpp.getAttributeCount();
                        for (int i = 0; i < acount; i++) {
                            if (xpp.getAttributeName(i).equalsIgnoreCase("network")) {
                                networkName = xpp.getAttributeValue(i);
                            }
                        }
                    }
                    if (xpp.getName().equalsIgnoreCase("service")) {
                        VSChannelFromTV channel = parseProgram(xpp);
                        // parseProgram returns null when any numeric attribute fails to parse, so
                        // that service is dropped and the rest of the list is kept.
                        if (channel != null) {
                            channel.setNetworkName(networkName);
                            activeChannelList.add(channel);
                        }
                    }
                }

            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // An index error discards the whole result and returns null, while XML and IO errors
            // fall through and return the channels collected so far.
            activeChannelList = null;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return activeChannelList;
    }


    public synchronized VSChannelFromTV getProgram(String response) {
        VSChannelFromTV program = new VSChannelFromTV();
        // A raw ampersand in a name is not well-formed XML and would stop the parser; escaping
        // each one lets names with ampersands through.
        String s = response.replace("&", "&amp;");
        StringReader programSource = new StringReader(s);
        try {
            xpp.setInput(programSource);
            int event = xpp.getEventType();
            // The loop ends at the first END_TAG. For a self-closing service element the parser
            // reports START_TAG and then END_TAG, so only that first element is read.
            while ((event = xpp.next()) != XmlPullParser.END_TAG) {
                if (event == XmlPullParser.START_TAG) {
                    if (xpp.getName().equalsIgnoreCase("service"))
                        program = parseProgram(xpp);
                    else {
                        Log.e("VSMessageParser",
                                "Can not found parsing attributes for service");
                        // Any element other than service before the first end tag makes the whole
                        // response count as unusable.
                        return null;
                    }
                }
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no service element this returns the default-constructed channel, not null. It is
        // null only when parseProgram fails or another element comes first.
        return program;
    }

    public synchronized ArrayList<VSRecordFromTV> getRecordList(String response) {
        ArrayList<VSRecordFromTV> recordList = new ArrayList<VSRecordFromTV>();
        String s = response.replace("&", "&amp;");
        // Apostrophes must go after the ampersand escape and before parsing, because an apostrophe
        // inside a single-quoted event_name value would end the attribute early.
        s = removeSingleQuoteFromProgramNames(s);
        StringReader recordListSource = new StringReader(s);
        try {
            xpp.setInput(recordListSource);
            int event = xpp.getEventType();
            while ((event = xpp.next()) != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    Log.d("VSMessageParser", "Parsing Attributes for [" + xpp.getName() + "]");
                    if (xpp.getName().equalsIgnoreCase("record")) {
                        VSRecordFromTV record = new VSRecordFromTV();
                        // A non-numeric id makes Integer.parseInt throw NumberFormatException,
                        // which none of the catch blocks here handle, so it leaves this method.
                        record = (VSRecordFromTV) parseTimedObject(xpp, record);
                        recordList.add(record);
                    }

                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // After an XML or IO error, the records parsed before the failure are still returned.
        return recordList;
    }

    public synchronized ArrayList<VSReminderFromTV> getReminderList(String response) {
        ArrayList<VSReminderFromTV> reminderList = new ArrayList<VSReminderFromTV>();
        String s = response.replace("&", "&amp;");
        s = removeSingleQuoteFromProgramNames(s);
        StringReader reminderListSource = new StringReader(s);
        try {
            xpp.setInput(reminderListSource);
            int event = xpp.getEventType();
            while ((event = xpp.next()) != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    if (xpp.getName().equalsIgnoreCase("timer")) {
                        VSReminderFromTV reminder = new VSReminderFromTV();
                        reminder = (VSReminderFromTV) parseTimedObject(xpp, reminder);
                        reminderList.add(reminder);
                    }
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return reminderList;
    }

    /**
     * Fills the given object from the current start tag's attributes and returns that same object,
     * so callers can cast it back to their own subtype. Attribute names match case-insensitively,
     * and unknown ones are skipped.
     */
    private VSTimedObject parseTimedObject(XmlPullParser xpp, VSTimedObject timedObject) {
        int acount = xpp.getAttributeCount();
        for (int i = 0; i < acount; i++) {
            if (xpp.getAttributeName(i).equalsIgnoreCase("id"))
                timedObject.setId(Integer.parseInt(xpp.getAttributeValue(i)));
            else if (xpp.getAttributeName(i).equalsIgnoreCase("event_name"))
                timedObject.setName(xpp.getAttributeValue(i));
            else if (xpp.getAttributeName(i).equalsIgnoreCase("start")) {
                String stringDate = xpp.getAttributeValue(i).trim();
                Date startDate = null;
                try {
                    // A value that does not fit the pattern prints a stack trace and stores a null
                    // date instead of stopping the loop.
                    startDate = dateFormat.parse(stringDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                timedObject.setStartDateTime(startDate);
            } else if (xpp.getAttributeName(i).equalsIgnoreCase("end")) {
                String stringDate = xpp.getAttributeValue(i).trim();
                Date endDate = null;
                try {
                    endDate = dateFormat.parse(stringDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                timedObject.setEndDateTime(endDate);
            } else if (xpp.getAttributeName(i).equalsIgnoreCase("repeat"))
                timedObject.setRepeatOptions(xpp.getAttributeValue(i));
            else if (xpp.getAttributeName(i).equalsIgnoreCase("sid"))
                ;
        }
        return timedObject;
    }

    /**
     * Reads only the attributes of the current start tag and does not move the parser, so the
     * caller's loop continues from the same position.
     */
    private VSChannelFromTV parseProgram(XmlPullParser xpp) {
        VSChannelFromTV program = new VSChannelFromTV();
        if (xpp != null) {
            int acount = xpp.getAttributeCount();
            for (int i = 0; i < acount; i++) {
                try {
                    if (xpp.getAttributeName(i).equalsIgnoreCase("rsn"))
                        program.setServiceRSN(Integer.parseInt(xpp.getAttributeValue(i)));
                    else if (xpp.getAttributeName(i).equalsIgnoreCase("name"))
                        program.setName(xpp.getAttributeValue(i));
                    else if (xpp.getAttributeName(i).equalsIgnoreCase("handle"))
                        program.setServiceHandle(Integer.parseInt(xpp.getAttributeValue(i)));
                    else if (xpp.getAttributeName(i).equalsIgnoreCase("onid"))
                        program.setOnID(Integer.parseInt(xpp.getAttributeValue(i)));
                    else if (xpp.getAttributeName(i).equalsIgnoreCase("tsid"))
                        program.setTsID(Integer.parseInt(xpp.getAttributeValue(i)));
                    else if (xpp.getAttributeName(i).equalsIgnoreCase("sid"))
                        program.setsID(Integer.parseInt(xpp.getAttributeValue(i)));
                    else if (xpp.getAttributeName(i).equalsIgnoreCase("type"))
                        program.setType(Integer.parseInt(xpp.getAttributeValue(i)));
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any bad value discards the whole channel rather than keeping a half-filled
                    // one.
                    return null;
                }
            }
        }
        return program;
    }

    @SuppressWarnings("unused")
    private String trimType(String str) {
        String result;
        result = str.replaceAll("\\s", "").substring(2);
        if (result.length() > 1)
            result = Character.toString(result.charAt(0));
        return result;
    }

    public String createTimedObjXML(VSChannelFromTV service, String programTitle, VSTimedObject timedObject, TV tv) {
        // The title goes inside the single-quoted event_name attribute. deAccent strips the
        // accents and apostrophes become spaces, so they cannot close the quote.
        String s = deAccent(programTitle).replaceAll("'", " ");
        String objType = null;

        Date endDate = timedObject.getEndDateTime();
        Date startDate = timedObject.getStartDateTime();

        // The fields below are formatted in the device's default time zone. After modifyDateToGMT0
        // they show UTC clock values instead of local ones.
        if (tv.isUTCTimeZoneEnabled()) {
            System.out.println("Local timed object startDate = " + startDate);
            System.out.println("Local timed object endDate = " + endDate);

            startDate = modifyDateToGMT0(startDate);
            endDate = modifyDateToGMT0(endDate);

            System.out.println("GMT+0 timed object startDate = " + startDate);
            System.out.println("GMT+0 timed object endDate = " + endDate);
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyy", Locale.ENGLISH);
        String startYear = format.format(startDate);
        String endYear = format.format(endDate);

        format = new SimpleDateFormat("MM", Locale.ENGLISH);
        String startMonth = format.format(startDate);
        String endMonth = format.format(endDate);

        format = new SimpleDateFormat("dd", Locale.ENGLISH);
        String startDay = format.format(startDate);
        String endDay = format.format(endDate);

        // Date.getHours gives the local hour without zero padding, so 9 o'clock becomes "9", while
        // the minutes are padded, for example "05".
        String startHour = "" + startDate.getHours();
        String endHour = "" + endDate.getHours();

        format = new SimpleDateFormat("mm", Locale.ENGLISH);
        String startMin = format.format(startDate);
        String endMin = format.format(endDate);

        if (timedObject instanceof VSRecordFromTV)
            objType = "rec";
        else if (timedObject instanceof VSReminderFromTV)
            objType = "timer";
        // An object of neither subtype only prints a stack trace; execution carries on to the
        // format call.
        if (objType == null)
            try {
                throw new Exception("timed object must be instance of VSRecordFromTV or VSReminderFromTV");
            } catch (Exception e) {
                e.printStackTrace();
            }
        String template = "<%s><service handle='%d' rsn='%d' "
                + "event_name='%s' onid='%d' tsid='%d' sid='%d'/><start y='%s' "
                + "m='%s' d='%s' h='%s' min='%s'/><end y='%s' m='%s' d='%s' h='%s' "
                + "min='%s'/><pref repeat='%s' change='%s' playback='%s'/></%s>";
        // Locale.US keeps the %d values in ASCII digits whatever the device locale.
        return String.format(Locale.US, template, objType, service.getServiceHandle(), service.getServiceRSN(), s,
                service.getOnID(), service.getTsID(), service.getsID(), startYear, startMonth,
                startDay, startHour, startMin, endYear, endMonth, endDay, endHour, endMin,
                timedObject.getRepeatOptions(), timedObject.getChange(), timedObject.getPlayback(),
                objType);
    }

    /**
     * NFD splits a letter such as "é" into "e" plus a combining acute mark; the pattern then
     * removes the mark, leaving "e".
     */
    public static String deAccent(String str) {
        String nfdNormalizedString = Normalizer.normalize(str, Normalizer.Form.NFD);
        Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        return pattern.matcher(nfdNormalizedString).replaceAll("");
    }

    /**
     * Formats the instant in UTC, then parses that text back in the default zone, so the result's
     * local clock reading equals the UTC time. For example, at UTC+2, local 20:30 becomes text
     * 18:30, which parses as local 18:30. Seconds are dropped, and a parse failure returns null.
     */
    private Date modifyDateToGMT0(Date date) {
        Date gmtDate = null;
        try {
            DateFormat gmtFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.ENGLISH);
            TimeZone gmtTime = TimeZone.getTimeZone("UTC");
            gmtFormat.setTimeZone(gmtTime);

            String gmtDateStr = gmtFormat.format(date);
            DateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.ENGLISH);
            gmtDate = simpleFormat.parse(gmtDateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return gmtDate;
    }

    private static String removeSingleQuoteFromProgramNames(String tvResponse) {
        if (TextUtils.isEmpty(tvResponse)) {
            // Null or empty input is returned as it is; an empty response parses to an empty list.
            return tvResponse;
        }

        ArrayList<String> allMatches = new ArrayList<>();
        // The lazy group stops at the first "' start=", so event_name='Bob's Show' start= yields
        // Bob's Show with its inner apostrophe. Names appear only when event_name is followed by
        // exactly one space and start.
        Matcher m = Pattern.compile(
                "event_name='(.*?)' start=")
                .matcher(tvResponse);
        while (m.find()) {
            String temp = m.group().replace("event_name='", "");
            temp = temp.replace("' start=", "");
            allMatches.add(temp);
        }

        for (String match : allMatches) {
            // String.replace swaps every occurrence of the name anywhere in the response, not only
            // inside the attribute. Names without apostrophes are replaced by themselves.
            tvResponse = tvResponse.replace(match, match.replace("'", " "));
        }
        return tvResponse;
    }
}
