/*
 * Mirrors the phone's call state to the watch as one OWS data item at
 * IncomingCallUris.incomingCallUri. Intents are handled one at a time on the IntentService worker
 * thread: a ringing state builds on the item's current contents, writes it at once with command
 * start_call, number, location and call time, then adds the contact's name and photo and, from a
 * background thread, an online number lookup. Any other state deletes the item. A static
 * generation counter, bumped for every intent under the class lock, stops late lookup results from
 * rewriting the item after the state has changed.
 */
package com.baidu.wear.app.incomingcall;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.baidu.query.QueryClient;
import com.baidu.query.callback.ResponseCallback;
import com.baidu.query.json.model.PhoneResult;
import com.baidu.query.json.model.QueryPoi;
import com.baidu.query.json.model.Report;
import com.baidu.wear.common.incomingcall.IncomingCallUris;
import com.baidu.wear.common.mobileclient.AssetUtils;
import com.baidu.wear.common.mobileclient.DataManager;
import com.baidu.wear.common.mobileclient.WearableException;
import com.baidu.wear.common.mobileclient.WearableManager;
import com.baidu.wear.common.network.ImageCacheProvider;
import com.baidu.wear.common.util.BitmapUtils;
import com.baidu.wear.common.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import org.norreria.wear.ows.Asset;
import org.norreria.wear.ows.DataItem;
import org.norreria.wear.ows.PutDataMapRequest;
import org.norreria.wear.ows.DataMapItem;

public class PhoneStateIntentService extends IntentService {
    private static final String[] CONTACT_PROJECTION = new String[]{"display_name", "_id"};
    /**
     * Set once a lookup result has been written; reset before each contact lookup, and a contact
     * write is skipped while it is set.
     */
    private boolean infoSent = false;
    /**
     * Changes with every phone state intent. A recognition result is only written while it still
     * matches the call it was started for. Static, because each queue of intents may get a new
     * service instance.
     */
    private static int callGeneration = 0;

    public PhoneStateIntentService() {
        super("PhoneStateIntentService");
    }

    private void handleIntent(Intent intent, WearableManager manager) throws RemoteException, WearableException {
        Logger.logDebug("Incoming", "Handling intent");
        DataManager dataManager = manager.getDataManager();
        if (dataManager == null) {
            Logger.logDebug("Incoming", "DataManager is null.");
        } else {
            // Read first so the ringing branch can build on the item's existing fields rather than
            // starting empty.
            DataItem incomingCallDataItem = dataManager.getDataItem(IncomingCallUris.incomingCallUri);
            String phoneState = intent.getStringExtra("state");
            Logger.logDebug("Incoming", "phone state " + phoneState);
            // Incremented for every state, ringing or not, under the lock putIfCurrent uses; e.g.
            // a lookup started at generation 5 is dropped once an idle state has raised it to 6
            // and deleted the item.
            synchronized (PhoneStateIntentService.class) {
                callGeneration++;
            }
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(phoneState)) {
// Incoming call.
                PutDataMapRequest builder;
                if (incomingCallDataItem != null) {
                    DataMapItem incomingCallMapItem = DataMapItem.fromDataItem(incomingCallDataItem);
                    builder = PutDataMapRequest.createFromDataMapItem(incomingCallMapItem);
                } else {
                    builder = PutDataMapRequest.create(IncomingCallUris.incomingCallUri);
                }

                this.handleIncomingCall(intent, dataManager, builder);
            } else {
                // Any state other than ringing, including a missing state extra, removes the item.
                dataManager.deleteDataItem(IncomingCallUris.incomingCallUri);
            }

        }
    }

    /**
     * A number counts as valid when it is non-empty and PhoneNumberUtils.formatNumber returns
     * non-null without throwing; an exception is logged and leaves it invalid.
     */
    private boolean isValidPhoneNumber(String input) {
        boolean valid = false;
        if (!TextUtils.isEmpty(input)) {
            TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService("phone");
            // Falls back to the configured locale's country when the network reports an empty ISO
            // code.
            String countryIso = telephonyManager.getNetworkCountryIso().toUpperCase();
            String isoStr;
            if (TextUtils.isEmpty(countryIso)) {
                isoStr = this.getResources().getConfiguration().locale.getCountry();
            } else {
                isoStr = countryIso;
            }

            Logger.logDebug("Incoming", "The countryIso is: " + isoStr);

            try {
                String formatted = PhoneNumberUtils.formatNumber(input);
                if (formatted != null) {
                    valid = true;
                }
            } catch (Exception e) {
                Logger.logDebug("Incoming", "Failed to parse the phone number with exception: " + e);
            }
        }

        return valid;
    }

    private void updateContactInfo(String number, DataManager dataManager, PutDataMapRequest builder) throws RemoteException, WearableException {
        ContentResolver cr = this.getContentResolver();
        Cursor cur = null;

        try {
            // Looks the number up through PhoneLookup, URI-encoding it so characters such as + or
            // # survive in the path; a failing query is logged and leaves the cursor null, and
            // then nothing is written.
            cur = cr.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)), CONTACT_PROJECTION, (String) null, (String[]) null, (String) null);
        } catch (Exception e) {
            Logger.logError("Incoming", "Failed to get contact info " + e.getMessage());
        }

        if (cur != null) {
            try {
                // Only the first matching contact is used; a name or a decodable photo each switch
                // the command to update_call_info.
                if (cur.moveToFirst()) {
                    String name = cur.getString(cur.getColumnIndex("display_name"));
                    if (!TextUtils.isEmpty(name)) {
                        builder.getDataMap().putString("displayName", name);
                        builder.getDataMap().putString("command", "update_call_info");
                    }

                    String id = cur.getString(cur.getColumnIndex("_id"));
                    if (!TextUtils.isEmpty(id)) {
                        // The _id column is read as a string and parsed to int for the photo
                        // lookup.
                        Asset photo = loadContactPhoto(cr, Integer.parseInt(id));
                        if (photo != null) {
                            builder.getDataMap().putAsset("photo", photo);
                            builder.getDataMap().putString("command", "update_call_info");
                        }
                    }
                }

                // Writes even when no contact matched, as long as no lookup result has been
                // written; the put carries every field the shared builder holds so far.
                if (!this.infoSent) {
                    dataManager.putDataItemBlocking(builder.asPutDataRequest());
                }
            } finally {
                // Closed in finally so the cursor is released even if the put throws.
                cur.close();
            }
        }

    }

    private void sendNumberRecognitionInfo(final String number, final DataManager dataManager, final PutDataMapRequest builder) {
        Logger.logDebug("Incoming", "sendNumberRecognitionInfo number:" + number);
        // Captured on the calling thread before the lookup starts, so later callbacks compare
        // against this call's generation.
        final int generation;
        synchronized (PhoneStateIntentService.class) {
            generation = callGeneration;
        }
        new Thread(new Runnable() {
            @Override public void run() {
                // The query runs on a new thread, so the IntentService may move on to the next
                // intent while the callback is pending; results therefore go through putIfCurrent.
                QueryClient.getInstance(getApplicationContext()).queryNumber(number, new ResponseCallback() {
                    @Override
                    public void onResult(PhoneResult modelBean, int statusCode) {
                        Logger.logDebug("Incoming", "statusCode:" + statusCode + ", queryModel:" + modelBean);
                        // A POI result adds type 1 and poiName; each present piece triggers its
                        // own write, so the watch may receive up to three successive updates for
                        // one call.
                        QueryPoi brand = modelBean.poi;
                        String displayName;
                        if (brand != null) {
                            displayName = brand.name;
                            String logoUrl = brand.logoUrl;
                            if (displayName != null) {
                                builder.getDataMap().putInt("type", 1);
                                builder.getDataMap().putString("poiName", displayName);
                                builder.getDataMap().putString("command", "update_call_info");

                                try {
                                    putIfCurrent(generation, dataManager, builder);
                                }
                                catch (RemoteException e1) {
                                    Logger.logWarningWithThrowable("Incoming", "exception error", e1);
                                }
                                catch (WearableException e1) {
                                    Logger.logWarningWithThrowable("Incoming", "exception error", e1);
                                }
                            }

                            if (logoUrl != null) {
                                ImageCacheProvider imageCacheProvider = ImageCacheProvider.getInstance(getApplicationContext());
                                // The logo is fetched through the shared Volley queue with
                                // maxWidth and maxHeight 0, so no downscaling is requested; a null
                                // bitmap or failed asset conversion writes nothing.
                                ImageRequest request = new ImageRequest(logoUrl, new Response.Listener<Bitmap>() {
                                    @Override public void onResponse(Bitmap bitmap) {
                                        if (bitmap != null) {
                                            Asset photo = AssetUtils.toAsset(bitmap);
                                            if (photo != null) {
                                                builder.getDataMap().putAsset("photo", photo);
                                                builder.getDataMap().putString("command", "update_call_info");

                                                try {
                                                    putIfCurrent(generation, dataManager, builder);
                                                }
                                                catch (RemoteException e) {
                                                    Logger.logWarningWithThrowable("Incoming", "exception error", e);
                                                }
                                                catch (WearableException e) {
                                                    Logger.logWarningWithThrowable("Incoming", "exception error", e);
                                                }
                                            }
                                        }
                                    }
                                }, 0, 0, null, null);
                                imageCacheProvider.getRequestQueue().add(request);
                            }
                        }

                        Report report = modelBean.reports;
                        if (report != null) {
                            int reportId = report.id;
                            displayName = report.name;
                            // Only report ids 1 to 11 with a non-null name are written; e.g. id 12
                            // or 0 is dropped.
                            if (reportId > 0 && reportId < 12 && displayName != null) {
                                builder.getDataMap().putInt("reportId", reportId);
                                builder.getDataMap().putString("reportName", displayName);
                                builder.getDataMap().putString("command", "update_call_info");

                                try {
                                    putIfCurrent(generation, dataManager, builder);
                                }
                                catch (RemoteException e) {
                                    Logger.logWarningWithThrowable("Incoming", "exception error", e);
                                }
                                catch (WearableException e) {
                                    Logger.logWarningWithThrowable("Incoming", "exception error", e);
                                }
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The first write happens before any lookup so the watch shows the call straight away; the
     * contact and online lookups then add to the same builder.
     */
    private void handleIncomingCall(Intent intent, DataManager dataManager, PutDataMapRequest builder) throws RemoteException, WearableException {
        String incomingNumber = intent.getStringExtra("incoming_number");
        builder.getDataMap().putString("command", "start_call");
        String phoneNumber = this.getPhoneNumber(incomingNumber);
        // An invalid number is neither stored nor located, but still feeds the contact and online
        // lookups below when it is non-empty.
        if (this.isValidPhoneNumber(phoneNumber)) {
            builder.getDataMap().putString("phoneNumber", phoneNumber);
            QueryClient geoCodingApi = QueryClient.getInstance(this.getApplicationContext());
            String location = geoCodingApi.getLocation(phoneNumber);
            Logger.logDebug("Incoming", "location:" + location);
            builder.getDataMap().putString("location", location);
        } else {
            Logger.logDebug("Incoming", "Phone number is not valid.");
        }

        builder.getDataMap().putLong("call_time_ms", Calendar.getInstance().getTimeInMillis());
        dataManager.putDataItemBlocking(builder.asPutDataRequest());
        if (!TextUtils.isEmpty(phoneNumber)) {
            // Reset before the contact lookup so its write is not suppressed by a flag left over
            // from an earlier call handled by this instance.
            this.infoSent = false;
            this.updateContactInfo(phoneNumber, dataManager, builder);
            this.sendNumberRecognitionInfo(phoneNumber, dataManager, builder);
        }

    }

    /**
     * Check and write hold the class lock that guards the increment in handleIntent, so a state
     * change cannot slip in between the check and the put.
     */
    private void putIfCurrent(int generation, DataManager dataManager, PutDataMapRequest builder) throws RemoteException, WearableException {
        synchronized (PhoneStateIntentService.class) {
            if (generation == callGeneration) {
                dataManager.putDataItemBlocking(builder.asPutDataRequest());
                this.infoSent = true;
            }
        }
    }

    private String getPhoneNumber(String incomingNumber) {
        // A stored test_number preference, if present, replaces the incoming number; otherwise the
        // broadcast's number is returned, possibly null.
        return PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getString("test_number", incomingNumber);
    }

    /**
     * Remote and wearable errors end handling of this intent with a debug log; the next queued
     * intent is still processed.
     */
    protected void onHandleIntent(Intent intent) {
        WearableManager manager = WearableManager.getInstance(this);

        try {
            this.handleIntent(intent, manager);
        }
        catch (RemoteException e) {
            Logger.logDebug("Incoming", "Intent handling failed: " + e.toString());
        }
        catch (WearableException e) {
            Logger.logDebug("Incoming", "Intent handling failed: " + e.toString());
        }
    }

    private static Asset loadContactPhoto(ContentResolver contentResolver, int contactId) {
        // Asks for the high-resolution photo; a contact without a photo yields a null stream and
        // no asset.
        InputStream photoStream = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, (long) contactId), true);
        if (photoStream == null) {
            return null;
        } else {
            try {
                // Decoded bitmaps are re-encoded as PNG bytes for the asset; an undecodable stream
                // is logged and yields null, and the stream is closed in every case once opened.
                Bitmap b = BitmapFactory.decodeStream(photoStream);
                if (b != null) {
                    byte[] bytes = BitmapUtils.compressToPng(b);
                    Asset asset = Asset.createFromBytes(bytes);
                    return asset;
                }

                Logger.logError("Incoming", "Cannot decode profile picture for " + contactId);
            }
            finally {
                try {
                    photoStream.close();
                }
                catch (IOException e) {
                    Logger.logWarningWithThrowable("Incoming", "exception error", e);
                }
            }

            return null;
        }
    }
}
