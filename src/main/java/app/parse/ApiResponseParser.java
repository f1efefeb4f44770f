/*
 * Turns JSON response text from the server into ArrayLists of String-to-String HashMaps or single
 * HashMaps, with one parse method per response shape and two inner classes for catalog options and
 * verification details. Most methods first read a top-level "status". On "true" they fill the
 * result from "result". Many methods, on "error", show the response's "message" through
 * MeetDocApplication.showMessageDialog with the stored Context, unless a MeetDocApplication dialog
 * is already showing. Each parse method catches its own exceptions and returns whatever it had
 * built, so callers get partial or empty collections; only parseAmenityOptions' sort can throw to
 * its caller. State outside the returned maps is limited: parseListings writes resultCount for
 * getResultCount, parseSettings writes admin preferences and AppConstants.hourlyBook, and
 * parseWishLists appends to AddWishList.wishLists.
 */
package app.parse;

import android.content.Context;
import android.util.Log;

import com.app.mobichikitsa.AddWishList;
import com.app.mobichikitsa.MeetDocApplication;

import app.util.AppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that parses API responses.
 */
public class ApiResponseParser {

    /**
     * Holds the "result_count" of the latest parseListings call whose type records it. It starts
     * as "" and keeps its previous value across calls whose type does not set it, so read it
     * through getResultCount after the matching parseListings call on the same instance.
     */
    String resultCount = "";
    /**
     * Used only in the "error" branches, as the Context passed to
     * MeetDocApplication.showMessageDialog, including the branch inside the VerificationParser
     * inner class, which reaches this field through its enclosing instance.
     */
    Context context;

    /**
     * Constructor
     *
     * @param context instance of Context
     */
    public ApiResponseParser(Context context) {
        // The Context is held for this parser's lifetime; none of the parse methods replaces it.
        this.context = context;
    }

    /**
     * To parse list chat response
     *
     * @param response list chat response
     */
    public ArrayList parseChatMessages(String response) {
        // Each element of the "result" array becomes one map with nine fixed keys, added in server
        // order. The list stays empty when status is anything other than a case-insensitive
        // "true".
        ArrayList<HashMap<String, String>> chatMessageList = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> chatMap;
        try {

            // A response that is not a JSON object makes this constructor throw JSONException. The
            // catch clauses below swallow it, so the caller simply receives an empty list.
            JSONObject jsonObject = new JSONObject(response);

            String status = JsonUtils.getString(jsonObject, "status");

            // equalsIgnoreCase lets "True" or "TRUE" count as success as well. A status of "false"
            // or any other value adds nothing, and it shows no dialog.
            if (status.equalsIgnoreCase("true")) {

                // getJSONArray throws JSONException when "result" is missing or is not an array,
                // which also ends in an empty list rather than an error for the caller.
                JSONArray resultObject = jsonObject.getJSONArray("result");

                for (int i = 0; i < resultObject.length(); i++) {

                    JSONObject jsonObj = resultObject.getJSONObject(i);

                    chatMap = new HashMap<String, String>();

                    chatMap.put("chat_id", JsonUtils.getString(jsonObj, "chat_id"));
                    chatMap.put("user_id", JsonUtils.getString(jsonObj, "user_id"));
                    chatMap.put("user_image", JsonUtils.getString(jsonObj, "user_image"));
                    chatMap.put("user_name", JsonUtils.getString(jsonObj, "user_name"));
                    chatMap.put("date", JsonUtils.getString(jsonObj, "date"));
                    chatMap.put("message", JsonUtils.getString(jsonObj, "message"));
                    chatMap.put("time", JsonUtils.getString(jsonObj, "time"));
                    chatMap.put("chat_type", JsonUtils.getString(jsonObj, "chat_type"));
                    chatMap.put("audio_duration", JsonUtils.getString(jsonObj, "audio_duration"));

                    // Maps are added one element at a time. If element i fails to parse, the maps
                    // for elements 0 to i-1 are still returned: a bad third element leaves a list
                    // of two.
                    chatMessageList.add(chatMap);

                }
            } else if (status.equalsIgnoreCase("error")) {

                // When a MeetDocApplication dialog is already on screen, this branch does nothing,
                // so several failed responses in a row do not stack dialogs. Otherwise the
                // server's "message" is shown.
                if (MeetDocApplication.dialog != null && MeetDocApplication.dialog.isShowing()) {

                } else {

                    String message = JsonUtils.getString(jsonObject, "message");

                    MeetDocApplication.showMessageDialog(context, message);
                }
            }
        } catch (JSONException e) {

            // None of the three catch clauses rethrows; each only prints the trace. Failures
            // therefore reach the caller only as a shorter or empty list, and there is no separate
            // flag that tells them apart from a genuinely empty result.
            e.printStackTrace();
        } catch (NullPointerException e) {

            e.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
        }

        // The list is returned even after an exception, so callers cannot distinguish "no chats"
        // from "response could not be read" by size alone.
        return chatMessageList;

    }

    /**
     * To parse list listings response
     *
     * @param response list listings response
     * @param type     listing type
     */
    public ArrayList parseListings(String response, String type) {

        // The type argument decides where the listing array sits in the response and whether
        // result_count is recorded. Every type produces the same set of keys for each listing, so
        // one adapter can show any of them.
        ArrayList<HashMap<String, String>> viewList = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> viewListMap;
        try {

            JSONObject jsonObject = new JSONObject(response);

            String status = JsonUtils.getString(jsonObject, "status");

            // Only a case-insensitive "true" reaches the listing code. "error" may show a dialog,
            // and any other status returns an empty list without touching resultCount.
            if (status.equalsIgnoreCase("true")) {

                JSONObject jsonObj = null;
                JSONArray jsonArray;

                // For "search", the listings are the top-level "result" array itself, and the
                // count is always recorded for this type.
                if (type.equals("search")) {

                    this.setResultCount(JsonUtils.getString(jsonObject, "result_count"));
                    jsonArray = jsonObject.getJSONArray("result");

                } else {

                    // These six types record result_count. "view" and any unknown type leave
                    // resultCount unchanged, so a later getResultCount returns the value from an
                    // earlier call on this instance.
                    if (type.equals("similar") || type.equals("featured") || type.equals("traverse") || type.equals("country") || type.equals("host") || type.equals("recent")) {
                        this.setResultCount(JsonUtils.getString(jsonObject, "result_count"));
                    }

                    // optJSONObject gives null when "result" is absent or is an array. In that
                    // case the named-array branches below throw NullPointerException and the list
                    // comes back empty. The final else branch ignores jsonObj and reads an
                    // array-valued "result" directly.
                    jsonObj = jsonObject.optJSONObject("result");
                    // Each named type reads its own array inside the "result" object: recent uses
                    // recently_added, view uses recent_view, similar uses similar_listing,
                    // featured uses featured_listing, traverse uses popular_listing and host uses
                    // host_listing.
                    if (type.equals("recent")) {
                        jsonArray = jsonObj.getJSONArray("recently_added");
                    } else if (type.equals("view")) {
                        jsonArray = jsonObj.getJSONArray("recent_view");
                    } else if (type.equals("similar")) {
                        jsonArray = jsonObj.getJSONArray("similar_listing");
                    } else if (type.equals("featured")) {
                        jsonArray = jsonObj.getJSONArray("featured_listing");
                    } else if (type.equals("traverse")) {
                        jsonArray = jsonObj.getJSONArray("popular_listing");
                    } else if (type.equals("host")) {
                        jsonArray = jsonObj.getJSONArray("host_listing");
                    } else {
                        // Any other type, including "country", falls back to the top-level
                        // "result" array, the same array the "search" branch uses.
                        jsonArray = jsonObject.getJSONArray("result");
                    }
                }
                // Every listing goes through the same extraction, so the keys below are identical
                // whichever array was chosen above.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject resultObj = jsonArray.getJSONObject(i);

                    viewListMap = new HashMap<String, String>();

                    // optJSONArray returns null when "list_photos" is missing or is not an array.
                    // The list_photos key then holds "" instead of JSON text, so consumers must
                    // accept both forms.
                    JSONArray listPhotos = resultObj.optJSONArray("list_photos");

                    String image_url = "";
                    String width = "";
                    String height = "";

                    if (listPhotos != null) {
                        // The whole photo array is kept as the compact text from
                        // JSONArray.toString, which new JSONArray can read back when every photo
                        // is needed.
                        viewListMap.put("list_photos", listPhotos.toString());

                        // Only the first photo supplies image_url, width and height. Every element
                        // is still fetched as an object, though, so a non-object entry anywhere in
                        // the array throws and ends parsing of this listing and all later ones.
                        for (int j = 0; j < listPhotos.length(); j++) {
                            JSONObject photoObj = listPhotos.getJSONObject(j);

                            if (j == 0) {
                                image_url = JsonUtils.getString(photoObj, "image_url");
                                width = JsonUtils.getString(photoObj, "width");
                                height = JsonUtils.getString(photoObj, "height");
                            }
                        }
                    } else
                        viewListMap.put("list_photos", "");

                    // These values are copied as the strings JsonUtils.getString returns. Nothing
                    // here converts price, rating or coordinates to numbers, so that conversion is
                    // left to whoever reads the map.
                    viewListMap.put("list_id", JsonUtils.getString(resultObj, "list_id"));
                    viewListMap.put("list_name", JsonUtils.getString(resultObj, "list_name"));
                    viewListMap.put("description", JsonUtils.getString(resultObj, "description"));
                    viewListMap.put("price", JsonUtils.getString(resultObj, "price"));
                    viewListMap.put("currency", JsonUtils.getString(resultObj, "currency"));
                    viewListMap.put("liked", JsonUtils.getString(resultObj, "liked"));
                    viewListMap.put("host_id", JsonUtils.getString(resultObj, "host_id"));
                    viewListMap.put("host_name", JsonUtils.getString(resultObj, "host_name"));
                    viewListMap.put("host_image", JsonUtils.getString(resultObj, "host_image"));

                    viewListMap.put("property_type", JsonUtils.getString(resultObj, "property_type"));
                    viewListMap.put("room_type", JsonUtils.getString(resultObj, "room_type"));
                    viewListMap.put("accommodates", JsonUtils.getString(resultObj, "accommodates"));
                    viewListMap.put("bedrooms", JsonUtils.getString(resultObj, "bedrooms"));
                    viewListMap.put("beds", JsonUtils.getString(resultObj, "beds"));

                    //For Image
                    viewListMap.put("image_url", image_url);
                    // With no photo array, or an empty one, image_url, width and height stay at
                    // their initial "" values.
                    viewListMap.put("width", width);
                    viewListMap.put("height", height);

                    //For List latitude and longitude
                    viewListMap.put("lat", JsonUtils.getString(resultObj, "lat"));
                    // The lat and lon keys are kept as text. Converting them to numbers for a map
                    // marker has to happen in the caller.
                    viewListMap.put("lon", JsonUtils.getString(resultObj, "lon"));

                    // duration_type and hour_price sit alongside price, so a listing carries both
                    // rates and this method does not choose between them.
                    viewListMap.put("duration_type", JsonUtils.getString(resultObj, "duration_type"));
                    viewListMap.put("hour_price", JsonUtils.getString(resultObj, "hour_price"));
                    viewListMap.put("total_review", JsonUtils.getString(resultObj, "total_review"));
                    viewListMap.put("average_rating", JsonUtils.getString(resultObj, "average_rating"));
                    viewListMap.put("report_id", JsonUtils.getString(resultObj, "report_id"));

                    // Listings parsed before a failing element are kept, giving the same
                    // partial-list behaviour as the other list parsers.
                    viewList.add(viewListMap);

                }
            } else if (status.equalsIgnoreCase("error")) {

                // This is the same error handling as the other parsers: no new dialog while
                // MeetDocApplication.dialog is showing, otherwise the top-level "message" is
                // shown.
                if (MeetDocApplication.dialog != null && MeetDocApplication.dialog.isShowing()) {

                } else {

                    String message = JsonUtils.getString(jsonObject, "message");

                    MeetDocApplication.showMessageDialog(context, message);
                }
            }
        } catch (JSONException e) {

            e.printStackTrace();
        } catch (NullPointerException e) {

            e.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
        }

        // The list may be partly filled. The count set through setResultCount comes from the
        // response header and can differ from this list's size.
        return viewList;

    }

    /**
     * To parse inbox response
     *
     * @param response inbox response
     */
    public ArrayList parseInbox(String response) {

        // Inbox rows carry both chat and booking fields. Each element of "result" becomes one map
        // with twenty-one keys, copied whatever the row's type is.
        ArrayList<HashMap<String, String>> inboxList = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> inboxMap;
        try {

            // Malformed text throws here and yields an empty inbox with no dialog, because the
            // status check is never reached.
            JSONObject jsonObject = new JSONObject(response);

            String status = JsonUtils.getString(jsonObject, "status");

            if (status.equalsIgnoreCase("true")) {

                JSONArray resultObject = jsonObject.getJSONArray("result");

                for (int i = 0; i < resultObject.length(); i++) {

                    JSONObject jsonObj = resultObject.getJSONObject(i);

                    inboxMap = new HashMap<String, String>();

                    inboxMap.put("type", JsonUtils.getString(jsonObj, "type"));
                    inboxMap.put("message_id", JsonUtils.getString(jsonObj, "message_id"));
                    inboxMap.put("booking_id", JsonUtils.getString(jsonObj, "booking_id"));
                    inboxMap.put("user_id", JsonUtils.getString(jsonObj, "user_id"));
                    inboxMap.put("user_image", JsonUtils.getString(jsonObj, "user_image"));
                    inboxMap.put("user_name", JsonUtils.getString(jsonObj, "user_name"));
                    // The map's "date" key is filled from the response field "createddate", so
                    // readers of this map use "date", not "createddate".
                    inboxMap.put("date", JsonUtils.getString(jsonObj, "createddate"));
                    inboxMap.put("booking_date", JsonUtils.getString(jsonObj, "booking_date"));
                    inboxMap.put("last_message", JsonUtils.getString(jsonObj, "last_message"));
                    inboxMap.put("read", JsonUtils.getString(jsonObj, "read"));
                    inboxMap.put("list_id", JsonUtils.getString(jsonObj, "list_id"));
                    inboxMap.put("list_name", JsonUtils.getString(jsonObj, "list_name"));
                    inboxMap.put("list_image", JsonUtils.getString(jsonObj, "list_image"));
                    inboxMap.put("start_date", JsonUtils.getString(jsonObj, "start_date"));
                    inboxMap.put("end_date", JsonUtils.getString(jsonObj, "end_date"));
                    // This "status" is the row's own field, not the top-level status tested above.
                    // Both go by the same name in different places.
                    inboxMap.put("status", JsonUtils.getString(jsonObj, "status"));
                    inboxMap.put("duration_type", JsonUtils.getString(jsonObj, "duration_type"));
                    inboxMap.put("time", JsonUtils.getString(jsonObj, "time"));
                    inboxMap.put("booking_time", JsonUtils.getString(jsonObj, "booking_time"));
                    inboxMap.put("chat_time", JsonUtils.getString(jsonObj, "chat_time"));
                    inboxMap.put("chat_type", JsonUtils.getString(jsonObj, "chat_type"));


                    // Rows are appended in server order. Any sorting by date or read state is left
                    // to the caller.
                    inboxList.add(inboxMap);
                }

            } else if (status.equalsIgnoreCase("error")) {

                if (MeetDocApplication.dialog != null && MeetDocApplication.dialog.isShowing()) {

                } else {

                    String message = JsonUtils.getString(jsonObject, "message");

                    MeetDocApplication.showMessageDialog(context, message);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {

            e.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
        }

        // Returns the rows parsed so far; an exception partway through still yields the earlier
        // rows.
        return inboxList;

    }

    /**
     * To parse json for list property
     *
     * @param response list property json
     */
    public ArrayList parsePropertyList(String response) {

        // Each element of "result" becomes one map of property fields that includes photo and
        // amenity arrays as JSON text, along with the first photo's image_org.
        ArrayList<HashMap<String, String>> viewList = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> viewListMap;

        try {

            JSONObject jsonObject = new JSONObject(response);

            String status = JsonUtils.getString(jsonObject, "status");

            if (status.equalsIgnoreCase("true")) {

                JSONArray jsonArray;
                // getJSONArray makes an array-valued "result" mandatory. A missing or non-array
                // "result" gives an empty list and no dialog.
                jsonArray = jsonObject.getJSONArray("result");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject resultObj = jsonArray.getJSONObject(i);

                    viewListMap = new HashMap<String, String>();

                    // optJSONArray gives null for a missing or non-array "photos". That case
                    // produces photos "" and image_count "0".
                    JSONArray photosArray = resultObj.optJSONArray("photos");
                    String imageOrg = "";

                    if (photosArray == null) {
                        viewListMap.put("photos", "");
                        viewListMap.put("image_count", "0");
                    } else {
                        // image_count is the photo array's length as text, so three photos give
                        // "3" and an empty array gives "0".
                        viewListMap.put("image_count", String.valueOf(photosArray.length()));
                        viewListMap.put("photos", photosArray.toString());

                        // Only index 0 supplies image_org. The remaining photos are read only to
                        // advance the loop and remain available through the stored JSON text.
                        for (int j = 0; j < photosArray.length(); j++) {
                            JSONObject photoObj = photosArray.getJSONObject(j);

                            if (j == 0) {
                                imageOrg = JsonUtils.getString(photoObj, "image_org");
                            }
                        }
                    }

                    // The four amenity and safety arrays are each stored as JSON text, or as ""
                    // when absent or not an array, so consumers must handle both forms before
                    // calling new JSONArray.
                    JSONArray common_amenities = resultObj.optJSONArray("common_amenities");
                    if (common_amenities == null) {
                        viewListMap.put("common_amenities", "");
                    } else {
                        viewListMap.put("common_amenities", common_amenities.toString());
                    }

                    JSONArray additional_amenities = resultObj.optJSONArray("additional_amenities");
                    if (additional_amenities == null) {
                        viewListMap.put("additional_amenities", "");
                    } else {
                        viewListMap.put("additional_amenities", additional_amenities.toString());
                    }
                    JSONArray safety_features = resultObj.optJSONArray("safety_features");
                    if (safety_features == null) {
                        viewListMap.put("safety_features", "");
                    } else {
                        viewListMap.put("safety_features", safety_features.toString());
                    }

                    JSONArray safety_checklist = resultObj.optJSONArray("safety_checklist");
                    if (safety_checklist == null) {
                        viewListMap.put("safety_checklist", "");
                    } else {
                        viewListMap.put("safety_checklist", safety_checklist.toString());
                    }

                    // The map key cancellation_type is filled from the response field
                    // "cancellation_policy". parseListDetails, by contrast, keeps both names as
                    // separate keys.
                    viewListMap.put("cancellation_type", JsonUtils.getString(resultObj, "cancellation_policy"));
                    viewListMap.put("list_id", JsonUtils.getString(resultObj, "list_id"));
                    viewListMap.put("list_name", JsonUtils.getString(resultObj, "list_name"));
                    viewListMap.put("status", JsonUtils.getString(resultObj, "status"));
                    viewListMap.put("description", JsonUtils.getString(resultObj, "description"));
                    viewListMap.put("price", JsonUtils.getString(resultObj, "price"));
                    viewListMap.put("currency_symbol", JsonUtils.getString(resultObj, "currency_symbol"));
                    viewListMap.put("currency_code", JsonUtils.getString(resultObj, "currency_code"));
                    viewListMap.put("currency_id", JsonUtils.getString(resultObj, "currency_id"));
                    viewListMap.put("security_deposit", JsonUtils.getString(resultObj, "security_deposit"));
                    viewListMap.put("instant_book", JsonUtils.getString(resultObj, "instant_book"));
                    viewListMap.put("home_rules", JsonUtils.getString(resultObj, "home_rules"));
                    viewListMap.put("property_id", JsonUtils.getString(resultObj, "property_id"));
                    viewListMap.put("property_name", JsonUtils.getString(resultObj, "property_name"));
                    viewListMap.put("room_id", JsonUtils.getString(resultObj, "room_id"));
                    viewListMap.put("room_name", JsonUtils.getString(resultObj, "room_name"));
                    viewListMap.put("accommodates", JsonUtils.getString(resultObj, "accommodates"));
                    viewListMap.put("bedrooms", JsonUtils.getString(resultObj, "bedrooms"));
                    viewListMap.put("beds", JsonUtils.getString(resultObj, "beds"));
                    viewListMap.put("bathrooms", JsonUtils.getString(resultObj, "bathrooms"));
                    viewListMap.put("address", JsonUtils.getString(resultObj, "address"));
                    viewListMap.put("lat", JsonUtils.getString(resultObj, "lat"));
                    viewListMap.put("lon", JsonUtils.getString(resultObj, "lon"));

                    viewListMap.put("minimum_stay", JsonUtils.getString(resultObj, "minimum_stay"));
                    viewListMap.put("maximum_stay", JsonUtils.getString(resultObj, "maximum_stay"));
                    viewListMap.put("street_address", JsonUtils.getString(resultObj, "street_address"));
                    viewListMap.put("apt_address", JsonUtils.getString(resultObj, "apt_address"));
                    viewListMap.put("city", JsonUtils.getString(resultObj, "city"));
                    viewListMap.put("state", JsonUtils.getString(resultObj, "state"));
                    viewListMap.put("country_name", JsonUtils.getString(resultObj, "country_name"));
                    viewListMap.put("country_id", JsonUtils.getString(resultObj, "country_id"));
                    viewListMap.put("zipcode", JsonUtils.getString(resultObj, "zipcode"));
                    viewListMap.put("fire_extinguisher", JsonUtils.getString(resultObj, "fire_extinguisher"));
                    viewListMap.put("fire_alarm", JsonUtils.getString(resultObj, "fire_alarm"));
                    viewListMap.put("gas_shutoff", JsonUtils.getString(resultObj, "gas_shutoff"));
                    viewListMap.put("emergency_instruction", JsonUtils.getString(resultObj, "emergency_instruction"));
                    viewListMap.put("emergency_medical", JsonUtils.getString(resultObj, "emergency_medical"));
                    viewListMap.put("emergency_fire", JsonUtils.getString(resultObj, "emergency_fire"));
                    viewListMap.put("emergency_police", JsonUtils.getString(resultObj, "emergency_police"));
                    viewListMap.put("availability", JsonUtils.getString(resultObj, "availability"));
                    viewListMap.put("start_date", JsonUtils.getString(resultObj, "start_date"));
                    viewListMap.put("end_date", JsonUtils.getString(resultObj, "end_date"));
                    viewListMap.put("image_org", imageOrg);
                    viewListMap.put("duration_type", JsonUtils.getString(resultObj, "duration_type"));
                    viewListMap.put("hour_price", JsonUtils.getString(resultObj, "hour_price"));
                    viewListMap.put("night_availabletime", JsonUtils.getString(resultObj, "night_availabletime"));
                    viewListMap.put("hours_availabletime", JsonUtils.getString(resultObj, "hours_availabletime"));
                    viewListMap.put("service_fee", JsonUtils.getString(resultObj, "service_fee"));
                    viewListMap.put("cleaning_fee", JsonUtils.getString(resultObj, "cleaning_fee"));
                    // AppConstants.EXTRA_KEY names both the response field and the map key. Here
                    // it is put for every listing, whereas parsePropertyDetails and
                    // parseListDetails add it only when it has a value.
                    viewListMap.put(AppConstants.EXTRA_KEY, JsonUtils.getString(resultObj, AppConstants.EXTRA_KEY));
                    viewListMap.put("timezone_id", JsonUtils.getString(resultObj, "timezone_id"));
                    viewListMap.put("timezone", JsonUtils.getString(resultObj, "timezone"));
                    viewListMap.put("country_code", JsonUtils.getString(resultObj, "country_code"));
                    // video_url appears in the map only when the response gives a non-empty value.
                    // Callers must therefore test containsKey or check for null rather than expect
                    // "".
                    if (!JsonUtils.getString(resultObj, "video_url").equals("")) {
                        viewListMap.put("video_url", JsonUtils.getString(resultObj, "video_url"));
                    }

                    viewList.add(viewListMap);

                }
            } else if (status.equalsIgnoreCase("error")) {

                if (MeetDocApplication.dialog != null && MeetDocApplication.dialog.isShowing()) {

                } else {

                    String message = JsonUtils.getString(jsonObject, "message");

                    MeetDocApplication.showMessageDialog(context, message);
                }
            }
        } catch (JSONException e) {

            e.printStackTrace();
        } catch (NullPointerException e) {

            e.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
        }

        // Properties parsed before any failure are returned; one bad element does not discard the
        // ones already added.
        return viewList;

    }

    /**
     * To parse json for property details
     *
     * @param response json for property details
     */
    public HashMap parsePropertyDetails(String response) {

        // Unlike parsePropertyList, this reads a single property object, and it also reports
        // statuses other than "true" and "error" back through the map.
        HashMap<String, String> propertyDetail = new HashMap<>();

        try {
            // Malformed text leaves the map empty, which callers can tell apart from the refusal
            // case below because that case fills "status".
            JSONObject jsonObject = new JSONObject(response);

            String status = JsonUtils.getString(jsonObject, "status");

            if (status.equalsIgnoreCase("true")) {

                // getJSONObject throws when "result" is missing or is not an object, giving an
                // empty map. parseListDetails uses optJSONObject instead.
                JSONObject jsonObj = jsonObject.getJSONObject("result");

                JSONArray photosArray = jsonObj.optJSONArray("photos");
                String imageOrg = "";

                if (photosArray != null) {

                    // image_count is the photo array's length as text; for example, five photos
                    // give "5".
                    propertyDetail.put("image_count", String.valueOf(photosArray.length()));
                    propertyDetail.put("photos", photosArray.toString());

                    // Only the first photo sets imageOrg, which is stored later as image_org.
                    for (int i = 0; i < photosArray.length(); i++) {
                        JSONObject photoObj = photosArray.getJSONObject(i);

                        if (i == 0) {
                            imageOrg = JsonUtils.getString(photoObj, "image_org");
                        }
                    }

                } else {
                    propertyDetail.put("photos", "");
                    propertyDetail.put("image_count", "0");
                }

                // Each of these four arrays is stored as JSON text, or as "" when it is missing or
                // not an array.
                JSONArray common_amenities = jsonObj.optJSONArray("common_amenities");
                if (common_amenities != null) {
                    propertyDetail.put("common_amenities", common_amenities.toString());
                } else {
                    propertyDetail.put("common_amenities", "");
                }

                JSONArray additional_amenities = jsonObj.optJSONArray("additional_amenities");
                if (additional_amenities != null) {
                    propertyDetail.put("additional_amenities", additional_amenities.toString());
                } else {
                    propertyDetail.put("additional_amenities", "");
                }

                JSONArray safety_features = jsonObj.optJSONArray("safety_features");
                if (safety_features != null) {
                    propertyDetail.put("safety_features", safety_features.toString());
                } else {
                    propertyDetail.put("safety_features", "");
                }

                JSONArray safety_checklist = jsonObj.optJSONArray("safety_checklist");
                if (safety_checklist != null) {
                    propertyDetail.put("safety_checklist", safety_checklist.toString());
                } else {
                    propertyDetail.put("safety_checklist", "");
                }

                propertyDetail.put("list_id", JsonUtils.getString(jsonObj, "list_id"));
                propertyDetail.put("list_name", JsonUtils.getString(jsonObj, "list_name"));
                // On this path "status" comes from the result object. On the fallback path further
                // down, it holds the top-level status instead, so this one key means different
                // things depending on the branch.
                propertyDetail.put("status", JsonUtils.getString(jsonObj, "status"));
                propertyDetail.put("description", JsonUtils.getString(jsonObj, "description"));
                propertyDetail.put("price", JsonUtils.getString(jsonObj, "price"));
                propertyDetail.put("currency_symbol", JsonUtils.getString(jsonObj, "currency_symbol"));
                propertyDetail.put("currency_code", JsonUtils.getString(jsonObj, "currency_code"));
                propertyDetail.put("currency_id", JsonUtils.getString(jsonObj, "currency_id"));
                propertyDetail.put("security_deposit", JsonUtils.getString(jsonObj, "security_deposit"));
                propertyDetail.put("instant_book", JsonUtils.getString(jsonObj, "instant_book"));
                propertyDetail.put("property_id", JsonUtils.getString(jsonObj, "property_id"));
                propertyDetail.put("property_name", JsonUtils.getString(jsonObj, "property_name"));
                propertyDetail.put("room_id", JsonUtils.getString(jsonObj, "room_id"));
                propertyDetail.put("room_name", JsonUtils.getString(jsonObj, "room_name"));
                propertyDetail.put("accommodates", JsonUtils.getString(jsonObj, "accommodates"));
                propertyDetail.put("bedrooms", JsonUtils.getString(jsonObj, "bedrooms"));
                propertyDetail.put("beds", JsonUtils.getString(jsonObj, "beds"));
                propertyDetail.put("bathrooms", JsonUtils.getString(jsonObj, "bathrooms"));
                propertyDetail.put("address", JsonUtils.getString(jsonObj, "address"));
                propertyDetail.put("lat", JsonUtils.getString(jsonObj, "lat"));
                propertyDetail.put("lon", JsonUtils.getString(jsonObj, "lon"));
                propertyDetail.put("minimum_stay", JsonUtils.getString(jsonObj, "minimum_stay"));
                propertyDetail.put("maximum_stay", JsonUtils.getString(jsonObj, "maximum_stay"));
                propertyDetail.put("street_address", JsonUtils.getString(jsonObj, "street_address"));
                propertyDetail.put("apt_address", JsonUtils.getString(jsonObj, "apt_address"));
                propertyDetail.put("city", JsonUtils.getString(jsonObj, "city"));
                propertyDetail.put("state", JsonUtils.getString(jsonObj, "state"));
                propertyDetail.put("country_name", JsonUtils.getString(jsonObj, "country_name"));
                propertyDetail.put("country_id", JsonUtils.getString(jsonObj, "country_id"));
                propertyDetail.put("zipcode", JsonUtils.getString(jsonObj, "zipcode"));
                propertyDetail.put("fire_extinguisher", JsonUtils.getString(jsonObj, "fire_extinguisher"));
                propertyDetail.put("fire_alarm", JsonUtils.getString(jsonObj, "fire_alarm"));
                propertyDetail.put("gas_shutoff", JsonUtils.getString(jsonObj, "gas_shutoff"));
                propertyDetail.put("emergency_instruction", JsonUtils.getString(jsonObj, "emergency_instruction"));

                propertyDetail.put("emergency_medical", JsonUtils.getString(jsonObj, "emergency_medical"));
                propertyDetail.put("emergency_fire", JsonUtils.getString(jsonObj, "emergency_fire"));
                propertyDetail.put("emergency_police", JsonUtils.getString(jsonObj, "emergency_police"));
                propertyDetail.put("availability", JsonUtils.getString(jsonObj, "availability"));
                propertyDetail.put("start_date", JsonUtils.getString(jsonObj, "start_date"));
                propertyDetail.put("end_date", JsonUtils.getString(jsonObj, "end_date"));
                propertyDetail.put("image_org", imageOrg);
                propertyDetail.put("duration_type", JsonUtils.getString(jsonObj, "duration_type"));
                propertyDetail.put("hour_price", JsonUtils.getString(jsonObj, "hour_price"));
                propertyDetail.put("night_availabletime", JsonUtils.getString(jsonObj, "night_availabletime"));
                propertyDetail.put("hours_availabletime", JsonUtils.getString(jsonObj, "hours_availabletime"));
                propertyDetail.put("service_fee", JsonUtils.getString(jsonObj, "service_fee"));
                propertyDetail.put("cleaning_fee", JsonUtils.getString(jsonObj, "cleaning_fee"));
                propertyDetail.put("timezone_id", JsonUtils.getString(jsonObj, "timezone_id"));
                propertyDetail.put("timezone", JsonUtils.getString(jsonObj, "timezone"));
                propertyDetail.put("country_code", JsonUtils.getString(jsonObj, "country_code"));

                // EXTRA_KEY and video_url are added only when JsonUtils.getString gives a
                // non-empty string for them, so callers must allow either key to be missing.
                if (!JsonUtils.getString(jsonObj, AppConstants.EXTRA_KEY).equals("")) {
                    propertyDetail.put(AppConstants.EXTRA_KEY, JsonUtils.getString(jsonObj, AppConstants.EXTRA_KEY));
                }

                if (!JsonUtils.getString(jsonObj, "video_url").equals("")) {
                    propertyDetail.put("video_url", JsonUtils.getString(jsonObj, "video_url"));
                }

                if (!JsonUtils.getString(jsonObj, "video_url").equals("")) {
                    propertyDetail.put("start_date", JsonUtils.getString(jsonObj, "start_date"));
                    propertyDetail.put("end_date", JsonUtils.getString(jsonObj, "end_date"));
                }

            } else if (status.equalsIgnoreCase("error")) {

                if (MeetDocApplication.dialog != null && MeetDocApplication.dialog.isShowing()) {

                } else {

                    String message = JsonUtils.getString(jsonObject, "message");

                    MeetDocApplication.showMessageDialog(context, message);
                }

            } else {
                // Any status other than "true" or "error", such as "false", is passed back in the
                // map together with the message fields. This lets callers tell a server refusal
                // from a parse failure, which leaves the map empty.
                propertyDetail.put("status", status);
                propertyDetail.put("message", JsonUtils.getString(jsonObject, "message"));
                propertyDetail.put(AppConstants.MESSAGE_KEY, JsonUtils.getString(jsonObject, AppConstants.MESSAGE_KEY));
            }
        } catch (JSONException e) {

            e.printStackTrace();
        } catch (NullPointerException e) {

            e.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
        }

        // The map holds either the property fields, or the status and message fields, or nothing
        // when parsing failed or an error dialog was handled.
        return propertyDetail;

    }

    /**
     * To parse json for list details
     *
     * @param response json for list details
     */
    public HashMap parseListDetails(String response) {

        // Reads one listing's full detail, including host, pricing and review fields. Nested
        // arrays such as availability and similar listings are stored as JSON text instead of
        // being parsed here.
        HashMap<String, String> listDetails = new HashMap<>();

        try {
            JSONObject jsonObject = new JSONObject(response);

            String status = JsonUtils.getString(jsonObject, "status");

            if (status.equalsIgnoreCase("true")) {

                // optJSONObject returns null for a missing "result". The next line then throws
                // NullPointerException, which is caught below and leaves the map empty.
                JSONObject jsonObj = jsonObject.optJSONObject("result");

                JSONArray listPhotos = jsonObj.optJSONArray("list_photos");

                String image_url = "";
                String width = "";
                String height = "";

                if (listPhotos != null) {
                    listDetails.put("list_photos", listPhotos.toString());
                    // image_count is the length of list_photos as text, and it is "0" when the
                    // array is absent.
                    listDetails.put("image_count", String.valueOf(listPhotos.length()));


                    // As in parseListings, only the first photo fills image_url, width and height,
                    // and a non-object entry anywhere in the array stops the parse.
                    for (int i = 0; i < listPhotos.length(); i++) {
                        JSONObject photoObj = listPhotos.getJSONObject(i);

                        if (i == 0) {
                            image_url = JsonUtils.getString(photoObj, "image_url");
                            width = JsonUtils.getString(photoObj, "width");
                            height = JsonUtils.getString(photoObj, "height");
                        }
                    }
                } else {
                    listDetails.put("list_photos", "");
                    listDetails.put("image_count", "0");
                }

                // hours_availabletime, availability, booked_dates, amenities, safety_features,
                // similar_listing and the AppConstants.OTHER_LISTING_KEY array are each kept as
                // JSON text, or as "" when absent or not an array.
                JSONArray hoursAvailabletime = jsonObj.optJSONArray("hours_availabletime");
                if (hoursAvailabletime != null) {
                    listDetails.put("hours_availabletime", hoursAvailabletime.toString());
                } else {
                    listDetails.put("hours_availabletime", "");
                }
                JSONArray availability = jsonObj.optJSONArray("availability");
                if (availability != null) {
                    listDetails.put("availability", availability.toString());
                } else {
                    listDetails.put("availability", "");
                }
                JSONArray booked_dates = jsonObj.optJSONArray("booked_dates");
                if (booked_dates != null) {
                    listDetails.put("booked_dates", booked_dates.toString());
                } else {
                    listDetails.put("booked_dates", "");
                }

                JSONArray amenities = jsonObj.optJSONArray("amenities");
                if (amenities != null) {

                    listDetails.put("amenities", amenities.toString());
                } else {
                    listDetails.put("amenities", "");
                }

                JSONArray safety_features = jsonObj.optJSONArray("safety_features");
                if (safety_features != null) {
                    listDetails.put("safety_features", safety_features.toString());
                } else {
                    listDetails.put("safety_features", "");
                }

                JSONArray similar_listing = jsonObj.optJSONArray("similar_listing");

                if (similar_listing != null) {
                    // similar_listing stays as raw JSON text. Turning it into listing maps would
                    // mean running it through code like parseListings' per-item extraction.
                    listDetails.put("similar_listing", similar_listing.toString());
                } else {
                    listDetails.put("similar_listing", "");
                }
                JSONArray other_listing = jsonObj.optJSONArray(AppConstants.OTHER_LISTING_KEY);

                if (other_listing != null) {
                    listDetails.put(AppConstants.OTHER_LISTING_KEY, other_listing.toString());
                } else {
                    listDetails.put(AppConstants.OTHER_LISTING_KEY, "");
                }

                // The scalar fields below are read even when some of the arrays above were
                // missing, because those arrays only fall back to "".
                listDetails.put("list_id", JsonUtils.getString(jsonObj, "list_id"));
                listDetails.put("list_name", JsonUtils.getString(jsonObj, "list_name"));
                listDetails.put("description", JsonUtils.getString(jsonObj, "description"));
                listDetails.put("price", JsonUtils.getString(jsonObj, "price"));
                listDetails.put("currency", JsonUtils.getString(jsonObj, "currency"));
                listDetails.put("currency_code", JsonUtils.getString(jsonObj, "currency_code"));
                listDetails.put("instant_book", JsonUtils.getString(jsonObj, "instant_book"));
                listDetails.put("home_rules", JsonUtils.getString(jsonObj, "home_rules"));
                listDetails.put("product_url", JsonUtils.getString(jsonObj, "product_url"));

                //For Image
                listDetails.put("image_url", image_url);
                listDetails.put("width", width);
                listDetails.put("height", height);

                //Host details
                listDetails.put("liked", JsonUtils.getString(jsonObj, "liked"));
                listDetails.put("host_id", JsonUtils.getString(jsonObj, "host_id"));
                listDetails.put("host_name", JsonUtils.getString(jsonObj, "host_name"));
                listDetails.put("host_image", JsonUtils.getString(jsonObj, "host_image"));

                //For property details,latitude and longitude
                listDetails.put("property_type", JsonUtils.getString(jsonObj, "property_type"));
                listDetails.put("room_type", JsonUtils.getString(jsonObj, "room_type"));
                listDetails.put("accommodates", JsonUtils.getString(jsonObj, "accommodates"));
                listDetails.put("bedrooms", JsonUtils.getString(jsonObj, "bedrooms"));
                listDetails.put("beds", JsonUtils.getString(jsonObj, "beds"));
                listDetails.put("bathrooms", JsonUtils.getString(jsonObj, "bathrooms"));
                listDetails.put("address", JsonUtils.getString(jsonObj, "address"));
                listDetails.put("lat", JsonUtils.getString(jsonObj, "lat"));
                listDetails.put("lon", JsonUtils.getString(jsonObj, "lon"));
                listDetails.put("security_deposit", JsonUtils.getString(jsonObj, "security_deposit"));
                // commission_fee and occupancy_tax are copied as text. The detail map does not
                // combine them with price into a total.
                listDetails.put("commission_fee", JsonUtils.getString(jsonObj, "commission_fee"));
                listDetails.put("occupancy_tax", JsonUtils.getString(jsonObj, "occupancy_tax"));

                listDetails.put("minimum_stay", JsonUtils.getString(jsonObj, "minimum_stay"));
                listDetails.put("maximum_stay", JsonUtils.getString(jsonObj, "maximum_stay"));

                // The host profile fields are taken from the same flat result object as the
                // listing fields; they are not read from a nested host object.
                listDetails.put("member_from", JsonUtils.getString(jsonObj, "member_from"));
                listDetails.put("host_address", JsonUtils.getString(jsonObj, "host_address"));
                listDetails.put("host_city", JsonUtils.getString(jsonObj, "host_city"));
                listDetails.put("host_state", JsonUtils.getString(jsonObj, "host_state"));
                listDetails.put("host_country", JsonUtils.getString(jsonObj, "host_country"));
                listDetails.put("host_description", JsonUtils.getString(jsonObj, "host_description"));

                listDetails.put("hour_price", JsonUtils.getString(jsonObj, "hour_price"));
                listDetails.put("night_availabletime", JsonUtils.getString(jsonObj, "night_availabletime"));
                listDetails.put("duration_type", JsonUtils.getString(jsonObj, "duration_type"));
                listDetails.put("total_review", JsonUtils.getString(jsonObj, "total_review"));
                listDetails.put("average_rating", JsonUtils.getString(jsonObj, "average_rating"));

                listDetails.put("report", JsonUtils.getString(jsonObj, "report"));
                // Here both cancellation_type and cancellation_policy are kept under their own
                // response names.
                listDetails.put("cancellation_type", JsonUtils.getString(jsonObj, "cancellation_type"));
                listDetails.put("cancellation_policy", JsonUtils.getString(jsonObj, "cancellation_policy"));
                listDetails.put("service_fee", JsonUtils.getString(jsonObj, "service_fee"));
                listDetails.put("cleaning_fee", JsonUtils.getString(jsonObj, "cleaning_fee"));

                // EXTRA_KEY is stored only when non-empty, matching parsePropertyDetails and
                // differing from parsePropertyList.
                if (!JsonUtils.getString(jsonObj, AppConstants.EXTRA_KEY).equals("")) {
                    listDetails.put(AppConstants.EXTRA_KEY, JsonUtils.getString(jsonObj, AppConstants.EXTRA_KEY));
                }

                // Unlike parsePropertyDetails, video_url, start_date and end_date are put
                // unconditionally, so these keys are present even when their values are empty.
                listDetails.put("video_url", JsonUtils.getString(jsonObj, "video_url"));
                listDetails.put("start_date", JsonUtils.getString(jsonObj, "start_date"));
                listDetails.put("end_date", JsonUtils.getString(jsonObj, "end_date"));


                listDetails.put("report_id", JsonUtils.getString(jsonObj, "report_id"));

                // The review object is optional. The reviewer_name, reviewer_image, user_review,
                // review_date and reviewer_id keys exist only when it is present, so readers must
                // check for them.
                JSONObject reviewObj = jsonObj.optJSONObject("review");
                if (reviewObj != null) {
                    listDetails.put("reviewer_name", JsonUtils.getString(reviewObj, "reviewer_name"));
                    listDetails.put("reviewer_image", JsonUtils.getString(reviewObj, "reviewer_image"));
                    listDetails.put("user_review", JsonUtils.getString(reviewObj, "user_review"));
                    listDetails.put("review_date", JsonUtils.getString(reviewObj, "review_date"));
                    listDetails.put("reviewer_id", JsonUtils.getString(reviewObj, "reviewer_id"));
                }
            } else if (status.equalsIgnoreCase("error")) {

                if (MeetDocApplication.dialog != null && MeetDocApplication.dialog.isShowing()) {

                } else {

                    // The inner try stops a failure while showing the dialog from reaching the
                    // outer catches. Either way the map is returned empty.
                    try {

                        String message = JsonUtils.getString(jsonObject, "message");

                        MeetDocApplication.showMessageDialog(context, message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else {

                try {
                    // Only a case-insensitive "false" status records the top-level "block" value.
                    // Other unknown statuses return an empty map.
                    if (status.equalsIgnoreCase("false")) {

                        listDetails.put("block", JsonUtils.getString(jsonObject, "block"));
                    }
                } catch (Exception je) {

                    je.printStackTrace();
                }
            }

        } catch (JSONException e) {

            e.printStackTrace();
        } catch (NullPointerException e) {

            e.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
        }

        // The returned map holds either the listing details, a lone "block" entry, or nothing.
        return listDetails;

    }

    /**
     * To get result count of search result response
     *
     * @return result count of search result response
     */
    public String getResultCount() {

        // Returns the value stored by the latest parseListings call with a counting type, or any
        // value given to setResultCount. If neither has run on this instance, it returns the
        // initial "".
        return resultCount;
    }

    /**
     * To set result count of search result response
     *
     * @param resultCount result count of search result response
     */
    public void setResultCount(String resultCount) {

        // parseListings calls this for its counting types. An outside call replaces the value
        // until the next such parse on the same instance.
        this.resultCount = resultCount;
    }

    /**
     * To parse add wish list response
     *
     * @param response add wish list response
     */
    public HashMap parseWishAdd(String response) {
        // Parses the reply to creating a wish list into one map with wish_id, wish_name, image and
        // listing_count.
        HashMap<String, String> wishListMap = new HashMap<>();

        try {
            JSONObject jsonObject = new JSONObject(response);

            String status = JsonUtils.getString(jsonObject, "status");

            if (status.equalsIgnoreCase("true")) {

                // getJSONObject requires an object-valued "result"; otherwise the map stays empty.
                JSONObject jsonObj = jsonObject.getJSONObject("result");

                wishListMap.put("wish_id", JsonUtils.getString(jsonObj, "wish_id"));
                wishListMap.put("wish_name", JsonUtils.getString(jsonObj, "wish_name"));
                wishListMap.put("image", JsonUtils.getString(jsonObj, "image"));
                // listing_count is set to "0" here rather than read from the response, so the new
                // wish list's map always reports no listings.
                wishListMap.put("listing_count", "0");

            } else if (status.equalsIgnoreCase("error")) {

                if (MeetDocApplication.dialog != null && MeetDocApplication.dialog.isShowing()) {

                } else {

                    String message = JsonUtils.getString(jsonObject, "message");
                    MeetDocApplication.showMessageDialog(context, message);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty map means failure or an error status. A successful parse always carries the
        // four keys.
        return wishListMap;
    }

    /**
     * To parse list wish list response
     *
     * @param type     wish list type
     * @param response list wish list response
     */
    public ArrayList parseWishLists(String type, String response) {

        // The type argument changes both what is returned and a side effect on the static
        // AddWishList.wishLists. A type of "addwish" returns every wish list, while other types
        // skip empty ones.
        ArrayList<HashMap<String, String>> wishLists = new ArrayList<>();
        HashMap<String, String> wishListMap;
        try {

            JSONObject jsonObject = new JSONObject(response);

            String status = JsonUtils.getString(jsonObject, "status");

            if (status.equalsIgnoreCase("true")) {

                // Wish lists are taken from an array-valued "result". A missing array gives an
                // empty list and does not append anything to AddWishList.wishLists.
                JSONArray resultObject = jsonObject.getJSONArray("result");

                for (int i = 0; i < resultObject.length(); i++) {

                    JSONObject jsonObj = resultObject.getJSONObject(i);

                    wishListMap = new HashMap<String, String>();

                    // For "addwish", each wish_name is appended to the static
                    // AddWishList.wishLists. This method only appends to that list and never
                    // clears it, so calling it again adds the names a second time unless the
                    // caller clears the list first.
                    if (!type.equals("wishlist")) {

                        if (type.equals("addwish")) {

                            AddWishList.wishLists.add(JsonUtils.getString(jsonObj, "wish_name"));
                        }

                    }

                    // Types other than "addwish" drop wish lists whose listing_count is exactly
                    // "0", while "addwish" keeps them all. For example, with counts "2", "0" and
                    // "5", "wishlist" returns two maps, and "addwish" returns three maps and
                    // appends three names.
                    if (!type.equals("addwish")) {

                        if (!JsonUtils.getString(jsonObj, "listing_count").equals("0")) {

                            wishListMap.put("wish_id", JsonUtils.getString(jsonObj, "wish_id"));
                            wishListMap.put("wish_name", JsonUtils.getString(jsonObj, "wish_name"));
                            wishListMap.put("image", JsonUtils.getString(jsonObj, "image"));
                            wishListMap.put("listing_count", JsonUtils.getString(jsonObj, "listing_count"));
                            wishListMap.put("already_added", JsonUtils.getString(jsonObj, "already_added"));
                            // The "already_added" and "default" values are copied as strings. Both
                            // branches store the same six keys, so consumers see one shape.
                            wishListMap.put("default", JsonUtils.getString(jsonObj, "default"));

                            wishLists.add(wishListMap);
                        }

                    } else {

                        wishListMap.put("wish_id", JsonUtils.getString(jsonObj, "wish_id"));
                        wishListMap.put("wish_name", JsonUtils.getString(jsonObj, "wish_name"));
                        wishListMap.put("image", JsonUtils.getString(jsonObj, "image"));
                        wishListMap.put("listing_count", JsonUtils.getString(jsonObj, "listing_count"));
                        wishListMap.put("already_added", JsonUtils.getString(jsonObj, "already_added"));
                        wishListMap.put("default", JsonUtils.getString(jsonObj, "default"));

                        wishLists.add(wishListMap);
                    }
                }

            } else if (status.equalsIgnoreCase("error")) {

                if (MeetDocApplication.dialog != null && MeetDocApplication.dialog.isShowing()) {

                } else {
                    String message = JsonUtils.getString(jsonObject, "message");

                    MeetDocApplication.showMessageDialog(context, message);
                }
            }

        } catch (JSONException e) {

            e.printStackTrace();
        } catch (NullPointerException e) {

            e.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
        }

        // Wish lists processed before a failure are returned, and their names stay appended to
        // AddWishList.wishLists.
        return wishLists;

    }

    /**
     * To parse admin settings response
     *
     * @param response admin settings response
     */
    public HashMap parseSettings(String response) {

        // Parses the admin settings. Besides filling the returned map, it writes the
        // hourly-booking flag to the admin preferences and to AppConstants.hourlyBook, and it
        // shows no dialog on any status.
        HashMap<String, String> settingsMap = new HashMap<String, String>();

        try {
            JSONObject jsonObject = new JSONObject(response);

            String status = JsonUtils.getString(jsonObject, "status");

            if (status.equalsIgnoreCase("true")) {

                JSONObject jsonObj = jsonObject.getJSONObject("result");
                // contact_details is required. If it is missing, getJSONObject throws before the
                // hourly_book flag is written, so neither the map nor the stored preference
                // changes.
                JSONObject contactDetail = jsonObj.getJSONObject("contact_details");

                // terms_conditions is optional and defaults to an empty JSONObject, so the
                // main_content and sub_content reads below still run against an object.
                JSONObject termsDetail = new JSONObject();

                if (jsonObj.has("terms_conditions"))
                    termsDetail = jsonObj.getJSONObject("terms_conditions");

                JSONArray serviceFeeJson = new JSONArray();
                // When service_fee is present but is not an array, optJSONArray yields null. The
                // toString call further down then throws after the hourly flag has already been
                // saved, and the map comes back empty.
                if (jsonObj.has("service_fee"))
                    serviceFeeJson = jsonObj.optJSONArray("service_fee");

                // Any hourly_book value other than a case-insensitive "yes" turns hourly booking
                // off. The flag is committed to the admin preferences and also copied to
                // AppConstants.hourlyBook.
                if (JsonUtils.getString(jsonObj, "hourly_book").equalsIgnoreCase("yes")) {
                    MeetDocApplication.adminPrefsEditor.putBoolean("hourly_book", true);
                    MeetDocApplication.adminPrefsEditor.commit();
                    AppConstants.hourlyBook = true;
                } else {
                    MeetDocApplication.adminPrefsEditor.putBoolean("hourly_book", false);
                    MeetDocApplication.adminPrefsEditor.commit();
                    AppConstants.hourlyBook = false;
                }

                // The service fee array is stored as JSON text. With no service_fee key at all,
                // this is "[]" from the empty JSONArray created above.
                settingsMap.put("service_fee", serviceFeeJson.toString());

                // Both Log.e calls write the settings map, including the contact details, to the
                // error-level log.
                Log.e("mapParam", "-" + settingsMap.toString() + " " + contactDetail);

                settingsMap.put("address", JsonUtils.getString(contactDetail, "address"));
                settingsMap.put("phone", JsonUtils.getString(contactDetail, "phone"));
                // AppConstants.SUPPORT_KEY is used both as the contact_details field and as the
                // map key.
                settingsMap.put(AppConstants.SUPPORT_KEY, JsonUtils.getString(contactDetail, AppConstants.SUPPORT_KEY));

                // With no terms_conditions object, these two keys are filled from the empty
                // default object, by whatever JsonUtils.getString returns for an absent field.
                settingsMap.put("main_content", JsonUtils.getString(termsDetail, "main_content"));
                settingsMap.put("sub_content", JsonUtils.getString(termsDetail, "sub_content"));

                Log.e("mapParam", "-" + settingsMap.toString());

            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The map may be empty even though the preference was already updated, because the flag is
        // written before the later map entries.
        return settingsMap;

    }

    /**
     * To parse list admin messages
     *
     * @param response list messages response
     */
    public ArrayList parseAdminMessages(String response) {

        // Each element of "result" becomes a map of admin_image, message, date and time, kept in
        // server order.
        ArrayList<HashMap<String, String>> adminMessages = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> adminMessageMap;
        try {

            JSONObject jsonObject = new JSONObject(response);

            String status = JsonUtils.getString(jsonObject, "status");

            if (status.equalsIgnoreCase("true")) {

                // An error status shows a dialog as in the other parsers; any status other than
                // "true" returns an empty list.
                JSONArray resultObject = jsonObject.getJSONArray("result");

                for (int i = 0; i < resultObject.length(); i++) {

                    JSONObject jsonObj = resultObject.getJSONObject(i);

                    adminMessageMap = new HashMap<String, String>();

                    adminMessageMap.put("admin_image", JsonUtils.getString(jsonObj, "admin_image"));
                    adminMessageMap.put("message", JsonUtils.getString(jsonObj, "message"));
                    adminMessageMap.put("date", JsonUtils.getString(jsonObj, "date"));
                    adminMessageMap.put("time", JsonUtils.getString(jsonObj, "time"));

                    adminMessages.add(adminMessageMap);

                }
            } else if (status.equalsIgnoreCase("error")) {

                if (MeetDocApplication.dialog != null && MeetDocApplication.dialog.isShowing()) {

                } else {

                    String message = JsonUtils.getString(jsonObject, "message");

                    MeetDocApplication.showMessageDialog(context, message);
                }
            }

        } catch (JSONException e) {

            e.printStackTrace();
        } catch (NullPointerException e) {

            e.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
        }

        // Messages parsed before a failing element are returned.
        return adminMessages;

    }

    /**
     * To parse list time slots
     *
     * @param response for list time slots
     */
    public ArrayList parseTimeSlots(String response) {

        ArrayList<HashMap<String, String>> timeSlotList = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> timeSlotMap;

        try {

            // The response is a bare JSON array, not the status/result wrapper, so there is no
            // status check and no error dialog here.
            JSONArray array = new JSONArray(response);

            for (int i = 0; i < array.length(); i++) {

                timeSlotMap = new HashMap<String, String>();

                // org.json's getString throws JSONException when a key is missing, which ends the
                // loop. The keys are also renamed: slot_fromtime becomes from_time and slot_totime
                // becomes end_time.
                timeSlotMap.put("from_time", array.getJSONObject(i).getString("slot_fromtime"));
                timeSlotMap.put("end_time", array.getJSONObject(i).getString("slot_totime"));
                timeSlotMap.put("type", array.getJSONObject(i).getString("type"));

                timeSlotList.add(timeSlotMap);

            }

        } catch (Exception e) {
            // Failures are logged with Log.e under the tag "parseexception" instead of printed,
            // and the slots parsed before the failure are returned.
            Log.e("parseexception", "-" + e.toString());
        }

        return timeSlotList;

    }

    /**
     * To parse booking price
     *
     * @param response for booking price
     */
    public HashMap parseBookingPrice(String response) {
        HashMap<String, String> priceMap = new HashMap<String, String>();

        try {
            // Parses one booking price or booking summary object into a flat map. The same method
            // serves any response whose "result" carries these fields.
            JSONObject jsonObject = new JSONObject(response);

            String status = JsonUtils.getString(jsonObject, "status");

            if (status.equalsIgnoreCase("true")) {

                // Every price and booking field comes from the single "result" object and is
                // copied as a string. No sums are computed, so grand_total is whatever the server
                // sent.
                JSONObject jsonObj = jsonObject.getJSONObject("result");
                priceMap.put("currency", JsonUtils.getString(jsonObj, "currency"));
                priceMap.put("stay_fee", JsonUtils.getString(jsonObj, "stay_fee"));
                priceMap.put("service_fee", JsonUtils.getString(jsonObj, "service_fee"));
                priceMap.put("commission_fee", JsonUtils.getString(jsonObj, "commission_fee"));

                priceMap.put("security_deposit", JsonUtils.getString(jsonObj, "security_deposit"));
                priceMap.put("occupancy_tax", JsonUtils.getString(jsonObj, "occupancy_tax"));

                priceMap.put("grand_total", JsonUtils.getString(jsonObj, "grand_total"));
                priceMap.put("cleaning_fee", JsonUtils.getString(jsonObj, "cleaning_fee"));
                priceMap.put(AppConstants.SPECIAL_PRICE_KEY, JsonUtils.getString(jsonObj, AppConstants.SPECIAL_PRICE_KEY));
                priceMap.put("weekend_price", JsonUtils.getString(jsonObj, "weekend_price"));
                priceMap.put("special_price", JsonUtils.getString(jsonObj, "special_price"));
                priceMap.put("normal_price", JsonUtils.getString(jsonObj, "normal_price"));
                // The special, weekend and normal counts and prices come in pairs. Multiplying and
                // summing them is left to callers; this method only stores them as text.
                priceMap.put("special_count", JsonUtils.getString(jsonObj, "special_count"));
                priceMap.put("weekend_count", JsonUtils.getString(jsonObj, "weekend_count"));
                priceMap.put("normal_count", JsonUtils.getString(jsonObj, "normal_count"));
                priceMap.put("total_days", JsonUtils.getString(jsonObj, "total_days"));
                priceMap.put("start_date", JsonUtils.getString(jsonObj, "start_date"));
                priceMap.put("end_date", JsonUtils.getString(jsonObj, "end_date"));
                priceMap.put("list_name", JsonUtils.getString(jsonObj, "list_name"));
                priceMap.put("guest_count", JsonUtils.getString(jsonObj, "guest_count"));
                priceMap.put("cancellation_type", JsonUtils.getString(jsonObj, "cancellation_type"));
                priceMap.put("cancellation_policy", JsonUtils.getString(jsonObj, "cancellation_policy"));
                priceMap.put("duration_type", JsonUtils.getString(jsonObj, "duration_type"));
                priceMap.put("list_id", JsonUtils.getString(jsonObj, "list_id"));
                priceMap.put("booking_timing", JsonUtils.getString(jsonObj, "booking_timing"));
                priceMap.put("status", JsonUtils.getString(jsonObj, "status"));
                priceMap.put("accept_status", JsonUtils.getString(jsonObj, "accept_status"));
                priceMap.put("host_name", JsonUtils.getString(jsonObj, "host_name"));
                priceMap.put("host_image", JsonUtils.getString(jsonObj, "host_image"));
                priceMap.put("guest_name", JsonUtils.getString(jsonObj, "guest_name"));
                priceMap.put("guest_image", JsonUtils.getString(jsonObj, "guest_image"));
                priceMap.put("cancel_status", JsonUtils.getString(jsonObj, "cancel_status"));

                priceMap.put("host_id", JsonUtils.getString(jsonObj, "host_id"));
                priceMap.put("guest_id", JsonUtils.getString(jsonObj, "guest_id"));
                priceMap.put("site_fee", JsonUtils.getString(jsonObj, "site_fee"));
                priceMap.put("date", JsonUtils.getString(jsonObj, "date"));
                priceMap.put("order_id", JsonUtils.getString(jsonObj, "order_id"));

                // block, return_amount and average_price are included as well, so this map also
                // covers cancellation details when the response has them.
                priceMap.put("block", JsonUtils.getString(jsonObj, "block"));
                priceMap.put("return_amount", JsonUtils.getString(jsonObj, "return_amount"));
                priceMap.put("average_price", JsonUtils.getString(jsonObj, "average_price"));

            } else if (status.equalsIgnoreCase("error")) {

                if (MeetDocApplication.dialog != null && MeetDocApplication.dialog.isShowing()) {

                } else {


                    String message = JsonUtils.getString(jsonObject, "message");
                    MeetDocApplication.showMessageDialog(context, message);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The map is empty on failure or on any status other than "true".
        return priceMap;

    }


    /**
     * To parse list help id
     *
     * @param response for help titles
     */
    public ArrayList parseHelp(String response) {

        // Help topics are taken from the "result" array. There is no error branch, so any status
        // other than "true" returns an empty list without a dialog.
        ArrayList<HashMap<String, String>> helpList = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> helpMap;

        try {
            JSONObject jsonObject = new JSONObject(response);

            String status = JsonUtils.getString(jsonObject, "status");

            if (status.equalsIgnoreCase("true")) {

                JSONArray resultObject = jsonObject.getJSONArray("result");

                for (int i = 0; i < resultObject.length(); i++) {

                    JSONObject jsonObj = resultObject.getJSONObject(i);

                    helpMap = new HashMap<String, String>();

                    helpMap.put("help_id", JsonUtils.getString(jsonObj, "help_id"));
                    helpMap.put("title", JsonUtils.getString(jsonObj, "title"));
                    helpMap.put("main_content", JsonUtils.getString(jsonObj, "main_content"));
                    helpMap.put("sub_content", JsonUtils.getString(jsonObj, "sub_content"));

                    helpList.add(helpMap);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Topics parsed before a failing element are returned.
        return helpList;

    }

    /**
     * To parse list notifications
     *
     * @param response for notification
     */
    public ArrayList parseNotifications(String response) {

        ArrayList<HashMap<String, String>> resultDetails = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> resultMap;

        try {

            // Each notification shares nine common keys, and its "type" then decides which extra
            // keys are added.
            JSONObject jsonObject = new JSONObject(response);

            String status = JsonUtils.getString(jsonObject, "status");

            if (status.equalsIgnoreCase("true")) {

                JSONArray array = jsonObject.getJSONArray("result");

                for (int i = 0; i < array.length(); i++) {

                    JSONObject jsonObj = array.getJSONObject(i);
                    resultMap = new HashMap<String, String>();

                    // type is read once and used both as a map value and for choosing the branch
                    // below.
                    String type = JsonUtils.getString(jsonObj, "type");

                    resultMap.put("type", type);
                    resultMap.put("notification_id", JsonUtils.getString(jsonObj, "notification_id"));
                    resultMap.put("user_id", JsonUtils.getString(jsonObj, "user_id"));
                    resultMap.put("user_image", JsonUtils.getString(jsonObj, "user_image"));
                    resultMap.put("user_name", JsonUtils.getString(jsonObj, "user_name"));
                    resultMap.put("date", JsonUtils.getString(jsonObj, "date"));
                    resultMap.put("time", JsonUtils.getString(jsonObj, "time"));
                    resultMap.put("booking_id", JsonUtils.getString(jsonObj, "booking_id"));
                    resultMap.put("notifymessage", JsonUtils.getString(jsonObj, "notifymessage"));

                    // A type of "message", "adminmessage" or "adminlog" (case-insensitive) adds
                    // message_id and message. Any other type adds list_id, list_name, list_image
                    // and block. For example, a "booking" row gets the listing keys but no
                    // message_id.
                    if (type.equalsIgnoreCase("message")) {

                        resultMap.put("message_id", JsonUtils.getString(jsonObj, "message_id"));
                        resultMap.put("message", JsonUtils.getString(jsonObj, "message"));

                    } else if ((type.equalsIgnoreCase("adminmessage")) || (type.equalsIgnoreCase("adminlog"))) {

                        resultMap.put("message_id", JsonUtils.getString(jsonObj, "message_id"));
                        resultMap.put("message", JsonUtils.getString(jsonObj, "message"));
                    } else {
                        resultMap.put("list_id", JsonUtils.getString(jsonObj, "list_id"));
                        resultMap.put("list_name", JsonUtils.getString(jsonObj, "list_name"));
                        resultMap.put("list_image", JsonUtils.getString(jsonObj, "list_image"));
                        resultMap.put("block", JsonUtils.getString(jsonObj, "block"));

                    }

                    resultDetails.add(resultMap);
                }
            } else if (status.equalsIgnoreCase("error")) {

                if (MeetDocApplication.dialog != null && MeetDocApplication.dialog.isShowing()) {

                } else {

                    String message = JsonUtils.getString(jsonObject, "message");

                    MeetDocApplication.showMessageDialog(context, message);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The notifications parsed before a failure are returned in server order.
        return resultDetails;

    }

    /**
     * To parse notification settings
     *
     * @param response for notification settings
     */
    public HashMap parseNotificationSettings(String response) {

        // Reads the five notification preference flags from one "result" object as strings,
        // without converting them to booleans.
        HashMap<String, String> detailsMap = new HashMap<>();

        try {
            JSONObject jsonObject = new JSONObject(response);

            String status = JsonUtils.getString(jsonObject, "status");

            if (status.equalsIgnoreCase("true")) {

                // getJSONObject requires "result"; when it is absent the map is empty and callers
                // should treat the settings as unknown.
                JSONObject jsonObj = jsonObject.getJSONObject("result");

                detailsMap.put("text_notification", JsonUtils.getString(jsonObj, "text_notification"));
                detailsMap.put("push_notification", JsonUtils.getString(jsonObj, "push_notification"));
                detailsMap.put("notification_messages", JsonUtils.getString(jsonObj, "notification_messages"));
                detailsMap.put("notification_reservation", JsonUtils.getString(jsonObj, "notification_reservation"));
                detailsMap.put("email_reservation", JsonUtils.getString(jsonObj, "email_reservation"));

            } else if (status.equalsIgnoreCase("error")) {

                if (MeetDocApplication.dialog != null && MeetDocApplication.dialog.isShowing()) {

                } else {

                    String message = JsonUtils.getString(jsonObject, "message");

                    MeetDocApplication.showMessageDialog(context, message);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The map is empty after an error status, a parse failure or any status other than "true".
        return detailsMap;
    }

    /**
     * To parse list orders
     *
     * @param response for orders
     */
    public ArrayList parseOrders(String response) {

        // Each order in the "result" array becomes a map of payment and stay fields.
        // security_deposit is the only key that may be missing.
        ArrayList<HashMap<String, String>> reservationMap = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> settingMap;
        try {

            JSONObject jsonObject = new JSONObject(response);

            String status = JsonUtils.getString(jsonObject, "status");

            if (status.equalsIgnoreCase("true")) {

                JSONArray resultObject = jsonObject.getJSONArray("result");

                for (int i = 0; i < resultObject.length(); i++) {

                    JSONObject jsonObj = resultObject.getJSONObject(i);

                    settingMap = new HashMap<String, String>();

                    settingMap.put("order_id", JsonUtils.getString(jsonObj, "order_id"));
                    settingMap.put("price", JsonUtils.getString(jsonObj, "price"));
                    settingMap.put("ordered_date", JsonUtils.getString(jsonObj, "ordered_date"));
                    settingMap.put("transaction_id", JsonUtils.getString(jsonObj, "transaction_id"));
                    settingMap.put("currency", JsonUtils.getString(jsonObj, "currency"));
                    settingMap.put("currency_code", JsonUtils.getString(jsonObj, "currency_code"));
                    settingMap.put("no_of_nights", JsonUtils.getString(jsonObj, "no_of_nights"));
                    settingMap.put("no_of_guests", JsonUtils.getString(jsonObj, "no_of_guests"));
                    settingMap.put("grand_total", JsonUtils.getString(jsonObj, "grand_total"));
                    settingMap.put("check_in", JsonUtils.getString(jsonObj, "check_in"));
                    settingMap.put("check_out", JsonUtils.getString(jsonObj, "check_out"));
                    settingMap.put("list_id", JsonUtils.getString(jsonObj, "list_id"));
                    settingMap.put("list_name", JsonUtils.getString(jsonObj, "list_name"));
                    settingMap.put("list_image", JsonUtils.getString(jsonObj, "list_image"));
                    settingMap.put("commission_fee", JsonUtils.getString(jsonObj, "commission_fee"));
                    settingMap.put("service_fee", JsonUtils.getString(jsonObj, "service_fee"));

                    // security_deposit is stored only when it comes back with a value
                    if (!JsonUtils.getString(jsonObj, "security_deposit").equalsIgnoreCase(""))
                        settingMap.put("security_deposit", JsonUtils.getString(jsonObj, "security_deposit"));
                    // Fields after security_deposit are read whether or not it was present, so the
                    // rest of each map's keys stay the same.
                    settingMap.put("occupancy_tax", JsonUtils.getString(jsonObj, "occupancy_tax"));
                    settingMap.put("duration_type", JsonUtils.getString(jsonObj, "duration_type"));
                    settingMap.put("guest_name", JsonUtils.getString(jsonObj, "guest_name"));
                    settingMap.put("status", JsonUtils.getString(jsonObj, "status"));

                    reservationMap.add(settingMap);
                }

            } else if (status.equalsIgnoreCase("error")) {

                if (MeetDocApplication.dialog != null && MeetDocApplication.dialog.isShowing()) {

                } else {


                    String message = JsonUtils.getString(jsonObject, "message");

                    MeetDocApplication.showMessageDialog(context, message);
                }




            }

        } catch (JSONException e) {

            e.printStackTrace();
        } catch (NullPointerException e) {

            e.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
        }

        // Orders parsed before a failing element are returned.
        return reservationMap;

    }

    /**
     * To parse list bookings
     *
     * @param response for bookings
     */
    public ArrayList parseBookings(String response) {

        // Each booking becomes a map with the host, guest, listing, claim and review fields, and
        // every key is put unconditionally.
        ArrayList<HashMap<String, String>> reservationMap = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> settingMap;
        try {

            JSONObject jsonObject = new JSONObject(response);

            String status = JsonUtils.getString(jsonObject, "status");

            if (status.equalsIgnoreCase("true")) {

                JSONArray resultObject = jsonObject.getJSONArray("result");

                for (int i = 0; i < resultObject.length(); i++) {

                    JSONObject jsonObj = resultObject.getJSONObject(i);

                    settingMap = new HashMap<String, String>();

                    settingMap.put("order_id", JsonUtils.getString(jsonObj, "order_id"));
                    settingMap.put("status", JsonUtils.getString(jsonObj, "status"));
                    settingMap.put("price", JsonUtils.getString(jsonObj, "price"));
                    settingMap.put("security_deposit", JsonUtils.getString(jsonObj, "security_deposit"));
                    settingMap.put("service_fee", JsonUtils.getString(jsonObj, "service_fee"));
                    settingMap.put("grand_total", JsonUtils.getString(jsonObj, "grand_total"));
                    settingMap.put("host_id", JsonUtils.getString(jsonObj, "host_id"));
                    settingMap.put("host_name", JsonUtils.getString(jsonObj, "host_name"));
                    settingMap.put("host_image", JsonUtils.getString(jsonObj, "host_image"));
                    settingMap.put("guest_id", JsonUtils.getString(jsonObj, "guest_id"));
                    settingMap.put("guest_name", JsonUtils.getString(jsonObj, "guest_name"));
                    settingMap.put("guest_image", JsonUtils.getString(jsonObj, "guest_image"));
                    settingMap.put("list_id", JsonUtils.getString(jsonObj, "list_id"));
                    settingMap.put("list_name", JsonUtils.getString(jsonObj, "list_name"));
                    settingMap.put("list_image", JsonUtils.getString(jsonObj, "list_image"));
                    settingMap.put("check_in", JsonUtils.getString(jsonObj, "check_in"));
                    settingMap.put("check_out", JsonUtils.getString(jsonObj, "check_out"));
                    settingMap.put("checked_in", JsonUtils.getString(jsonObj, "checked_in"));
                    settingMap.put("checked_out", JsonUtils.getString(jsonObj, "checked_out"));
                    settingMap.put("guest_count", JsonUtils.getString(jsonObj, "guest_count"));

                    settingMap.put("address", JsonUtils.getString(jsonObj, "address"));

                    // The claim fields are copied as the server reports them. This method does not
                    // combine enable_claim, already_claimed and claim_status into a single
                    // decision.
                    settingMap.put("enable_claim", JsonUtils.getString(jsonObj, "enable_claim"));
                    settingMap.put("instant_book", JsonUtils.getString(jsonObj, "instant_book"));
                    settingMap.put("already_claimed", JsonUtils.getString(jsonObj, "already_claimed"));
                    settingMap.put("claimed_by", JsonUtils.getString(jsonObj, "claimed_by"));
                    settingMap.put("claim_message_id", JsonUtils.getString(jsonObj, "claim_message_id"));
                    settingMap.put("claim_status", JsonUtils.getString(jsonObj, "claim_status"));
                    settingMap.put("receiver_status", JsonUtils.getString(jsonObj, "receiver_status"));
                    settingMap.put("involve_admin", JsonUtils.getString(jsonObj, "involve_admin"));
                    settingMap.put("duration_type", JsonUtils.getString(jsonObj, "duration_type"));
                    settingMap.put("booked_time", JsonUtils.getString(jsonObj, "booked_time"));
                    settingMap.put("night_availabletime", JsonUtils.getString(jsonObj, "night_availabletime"));
                    // review, rating and review_status are stored per booking, so a caller can
                    // decide from the map alone whether a review already exists.
                    settingMap.put("review", JsonUtils.getString(jsonObj, "review"));
                    settingMap.put("rating", JsonUtils.getString(jsonObj, "rating"));
                    settingMap.put("cancel_status", JsonUtils.getString(jsonObj, "cancel_status"));
                    settingMap.put("review_status", JsonUtils.getString(jsonObj, "review_status"));
                    settingMap.put("id", JsonUtils.getString(jsonObj, "id"));
                    settingMap.put("block", JsonUtils.getString(jsonObj, "block"));
                    settingMap.put("currency", JsonUtils.getString(jsonObj, "currency"));

                    reservationMap.add(settingMap);
                }

            } else if (status.equalsIgnoreCase("error")) {

                if (MeetDocApplication.dialog != null && MeetDocApplication.dialog.isShowing()) {

                } else {


                    String message = JsonUtils.getString(jsonObject, "message");

                    MeetDocApplication.showMessageDialog(context, message);
                }



            }

        } catch (JSONException e) {

            e.printStackTrace();
        } catch (NullPointerException e) {

            e.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
        }

        // Bookings parsed before a failure are returned.
        return reservationMap;

    }

    /**
     * To parse chat detail response
     *
     * @param response chat detail response
     */
    public HashMap parseChatDetail(String response) {

        // Reads one chat object into the same nine keys used by parseChatMessages entries, so its
        // map has the same shape as an item of that list.
        HashMap<String, String> chatMap = new HashMap<>();
        try {

            JSONObject jsonObject = new JSONObject(response);

            String status = JsonUtils.getString(jsonObject, "status");

            if (status.equalsIgnoreCase("true")) {

                // getJSONObject requires an object-valued "result"; an array here would leave the
                // map empty.
                JSONObject jsonObj = jsonObject.getJSONObject("result");

                chatMap.put("chat_id", JsonUtils.getString(jsonObj, "chat_id"));
                chatMap.put("user_id", JsonUtils.getString(jsonObj, "user_id"));
                chatMap.put("user_image", JsonUtils.getString(jsonObj, "user_image"));
                chatMap.put("user_name", JsonUtils.getString(jsonObj, "user_name"));
                chatMap.put("date", JsonUtils.getString(jsonObj, "date"));
                chatMap.put("time", JsonUtils.getString(jsonObj, "time"));
                chatMap.put("message", JsonUtils.getString(jsonObj, "message"));
                chatMap.put("chat_type", JsonUtils.getString(jsonObj, "chat_type"));
                chatMap.put("audio_duration", JsonUtils.getString(jsonObj, "audio_duration"));
            } else if (status.equalsIgnoreCase("error")) {

                if (MeetDocApplication.dialog != null && MeetDocApplication.dialog.isShowing()) {

                } else {

                    String message = JsonUtils.getString(jsonObject, "message");

                    MeetDocApplication.showMessageDialog(context, message);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The map is empty on failure or on any status other than "true".
        return chatMap;
    }

    /**
     * An inner class with no members. Because it is not static, it can only be created through an
     * ApiResponseParser instance.
     */
    public class EmptyParser {
    }

    /**
     * Class that parses catalog option responses
     */
    public class CatalogParser {
        /**
         * To parse JSON for currencies
         *
         * @param response currencies response
         */
        public ArrayList parseCurrencies(String response) {

            // The catalog methods show no dialogs and never use the outer Context. Some of them
            // read the status wrapper, while others expect a bare array.
            ArrayList<HashMap<String, String>> currencies = new ArrayList<>();
            HashMap<String, String> listMap;
            try {
                JSONObject jsonObject = new JSONObject(response);

                String status = JsonUtils.getString(jsonObject, "status");

                if (status.equalsIgnoreCase("true")) {

                    JSONObject resultObject = jsonObject.getJSONObject("result");

                    // optJSONArray gives null when "currency" is missing. The length() call below
                    // then throws NullPointerException, which is caught, so the caller gets an
                    // empty list.
                    JSONArray jsonArray = resultObject.optJSONArray("currency");

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        listMap = new HashMap<>();

                        listMap.put("id", JsonUtils.getString(jsonObj, "id"));
                        listMap.put("code", JsonUtils.getString(jsonObj, "code"));
                        listMap.put("symbol", JsonUtils.getString(jsonObj, "symbol"));

                        currencies.add(listMap);

                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Currencies parsed before a failure are returned.
            return currencies;
        }

        /**
         * To parse JSON for cancellation policies
         *
         * @param response for cancellation policies
         */
        public ArrayList parseCancellationPolicies(String response) {

            ArrayList<HashMap<String, String>> policies = new ArrayList<>();
            HashMap<String, String> listMap;
            try {
                JSONObject jsonObject = new JSONObject(response);

                String status = JsonUtils.getString(jsonObject, "status");

                if (status.equalsIgnoreCase("true")) {

                    JSONObject resultObject = jsonObject.getJSONObject("result");

                    // getJSONArray makes "cancellation_policy" mandatory inside "result"; if it is
                    // missing, the list is empty.
                    JSONArray jsonArray = resultObject.getJSONArray("cancellation_policy");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        listMap = new HashMap<>();
                        JSONObject jsonObj = jsonArray.getJSONObject(i);

                        listMap.put("id", JsonUtils.getString(jsonObj, "id"));
                        listMap.put("name", JsonUtils.getString(jsonObj, "name"));
                        listMap.put("description", JsonUtils.getString(jsonObj, "description"));
                        // cancelfrom and cancelto are copied as text and are not checked against
                        // each other.
                        listMap.put("cancelfrom", JsonUtils.getString(jsonObj, "cancelfrom"));
                        listMap.put("cancelto", JsonUtils.getString(jsonObj, "cancelto"));

                        policies.add(listMap);

                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Policies parsed before a failure are returned.
            return policies;
        }

        /**
         * To parse JSON for capacity
         *
         * @param response for capacity
         */
        public HashMap parseCapacity(String response) {

            // Reads the four capacity values from one "result" object as strings.
            HashMap<String, String> capacity = new HashMap<>();

            try {

                JSONObject jsonObject = new JSONObject(response);

                String status = JsonUtils.getString(jsonObject, "status");

                if (status.equalsIgnoreCase("true")) {


                    JSONObject jsonObj = jsonObject.getJSONObject("result");

                    capacity.put("bedrooms", JsonUtils.getString(jsonObj, "bedrooms"));
                    capacity.put("beds", JsonUtils.getString(jsonObj, "beds"));
                    capacity.put("bathrooms", JsonUtils.getString(jsonObj, "bathrooms"));
                    capacity.put("accommodates", JsonUtils.getString(jsonObj, "accommodates"));

                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The map is empty unless the status was "true" and "result" was an object.
            return capacity;
        }

        /**
         * To parse JSON for locations
         *
         * @param response for locations
         */
        public ArrayList parseLocations(String response) {

            // The response is a bare JSON array of id/location pairs with no status wrapper.
            ArrayList<HashMap<String, String>> locations = new ArrayList<>();
            HashMap<String, String> locationMap;

            try {
                JSONArray jsonArray = new JSONArray(response);

                for (int j = 0; j < jsonArray.length(); j++) {

                    JSONObject obj = jsonArray.getJSONObject(j);

                    locationMap = new HashMap<>();

                    locationMap.put("id", JsonUtils.getString(obj, "id"));
                    locationMap.put("location", JsonUtils.getString(obj, "location"));

                    locations.add(locationMap);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Locations parsed before a failing element are returned.
            return locations;
        }

        /**
         * To parse JSON for list options
         *
         * @param response for list options
         * @param key      option key
         */
        public ArrayList parseAmenityOptions(String response, String key) {

            // The key argument picks one option array from "result". Each option yields id, name
            // and priority, and only "home_type" results are sorted by priority.
            ArrayList<HashMap<String, String>> optionsList = new ArrayList<>();
            HashMap<String, String> locationMap;

            try {
                JSONObject jsonObject = new JSONObject(response);

                String status = JsonUtils.getString(jsonObject, "status");

                if (status.equalsIgnoreCase("true")) {

                    JSONArray jsonArray = null;
                    JSONObject jsonObj = jsonObject.getJSONObject("result");

                    // Each key reads the array of the same name, except "language", which reads
                    // "languages". A key that matches no case leaves jsonArray null, and the list
                    // ends up empty.
                    switch (key) {

                        case "country":
                            jsonArray = jsonObj.optJSONArray("country");

                            break;
                        case "language":
                            jsonArray = jsonObj.optJSONArray("languages");
                            break;
                        case "home_type":
                            jsonArray = jsonObj.optJSONArray("home_type");
                            break;
                        case "room_type":
                            jsonArray = jsonObj.optJSONArray("room_type");
                            break;
                        case "common_amenities":
                            jsonArray = jsonObj.optJSONArray("common_amenities");
                            break;
                        case "additional_amenities":
                            jsonArray = jsonObj.optJSONArray("additional_amenities");
                            break;
                        case "safety_features":
                            jsonArray = jsonObj.optJSONArray("safety_features");
                            break;
                        case "safety_checklist":
                            jsonArray = jsonObj.optJSONArray("safety_checklist");
                            break;
                    }

                    // A missing or non-array option list skips the loop, leaving the list empty.
                    if (jsonArray != null) {
                        for (int j = 0; j < jsonArray.length(); j++) {

                            JSONObject obj = jsonArray.getJSONObject(j);

                            locationMap = new HashMap<>();

                            String priority = JsonUtils.getString(obj, "priority");
                            // A priority of "0" is replaced by the array length plus one, placing
                            // it after every priority up to that length. For example, with four
                            // options a "0" becomes "5".
                            if (priority.equals("0"))
                                priority = Integer.toString(jsonArray.length() + 1);
                            locationMap.put("id", JsonUtils.getString(obj, "id"));
                            locationMap.put("name", JsonUtils.getString(obj, "name"));
                            locationMap.put("priority", priority);

                            optionsList.add(locationMap);

                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The sort below sits outside the try. For "home_type", a priority that
            // Integer.parseInt cannot read throws NumberFormatException to the caller instead of
            // being caught.
            AppLog.debug("datas","datas=="+optionsList);
            if(key.equalsIgnoreCase("home_type")) {
                // Collections.sort is stable, so options with equal priority, including every
                // former zero, keep server order. For example, three options with priorities "2",
                // "0" and "1" become "2", "4" and "1" and sort to 1, 2, 4.
                Collections.sort(optionsList, new Comparator<HashMap<String, String>>() {
                    @Override
                    public int compare(HashMap<String, String> map1, HashMap<String, String> map2) {
                        // The comparison gives ascending numeric order, so "10" sorts after "9",
                        // unlike a plain string comparison. The AppLog calls only trace which
                        // branch ran.
                        if (Integer.parseInt(map1.get("priority")) > Integer.parseInt(map2.get("priority"))) {
                            AppLog.debug("PRIORITY>","PRIORITY>");
                            return 1;
                        } else if (Integer.parseInt(map1.get("priority")) == Integer.parseInt(map2.get("priority"))) {
                            return 0;
                        } else {
                            AppLog.debug("PRIORITYELSE","PRIORITYELSE");
                            return -1;
                        }
                    }
                });
                AppLog.debug("datasafterSort", "datasafterSort==" + optionsList);
            }

            // For keys other than "home_type", the list is returned in server order.
            return optionsList;
        }

        /**
         * To parse JSON for IdNames
         *
         * @param response for IdNames
         */
        public ArrayList parseIdNames(String response) {

            // The response is a bare JSON array of id/name pairs, with no status wrapper.
            ArrayList<HashMap<String, String>> optionsList = new ArrayList<>();
            HashMap<String, String> locationMap;

            try {
                JSONArray jsonArray = new JSONArray(response);

                for (int j = 0; j < jsonArray.length(); j++) {

                    JSONObject obj = jsonArray.getJSONObject(j);

                    locationMap = new HashMap<>();

                    locationMap.put("id", JsonUtils.getString(obj, "id"));
                    locationMap.put("name", JsonUtils.getString(obj, "name"));

                    optionsList.add(locationMap);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Pairs parsed before a failing element are returned.
            return optionsList;
        }
    }

    /**
     * Class that parses JSON for user verification details
     */
    public class VerificationParser {

        /**
         * To parse JSON for user verification details
         *
         * @param response for user verification details
         */
        public HashMap parseVerification(String response) {

            // Because this class is not static, it uses the enclosing parser's Context for its
            // error dialog.
            HashMap<String, String> verificationDetails = new HashMap<>();

            try {
                JSONObject jsonObject = new JSONObject(response);

                String status = JsonUtils.getString(jsonObject, "status");

                if (status.equalsIgnoreCase("true")) {

                    // getJSONObject requires an object-valued "result"; otherwise the map stays
                    // empty.
                    JSONObject result = jsonObject.getJSONObject("result");

                    verificationDetails.put("email_verified", JsonUtils.getString(result, "email_verified"));
                    verificationDetails.put("phone_verified", JsonUtils.getString(result, "phone_verified"));
                    // The response field "paypalid" is stored under the map key "paypal_id".
                    verificationDetails.put("paypal_id", JsonUtils.getString(result, "paypalid"));

                } else if (status.equalsIgnoreCase("error")) {

                    if (MeetDocApplication.dialog != null && MeetDocApplication.dialog.isShowing()) {

                    } else {

                        String message = JsonUtils.getString(jsonObject, "message");

                        MeetDocApplication.showMessageDialog(context, message);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The map is empty after an error status, a parse failure or any status other than
            // "true".
            return verificationDetails;
        }

    }


}
