/*
 * Builds the identification payload for a license check. buildRequestMap gathers the host app's
 * package name, version, label and signing-certificate digest through PackageHelper, adds this
 * library's fixed version, and classifies the supplied Context as an Activity, a Service or
 * neither. For services, the nested ServiceType.getServiceType walks a chain of SDK-guarded
 * instanceof tests to name the framework base class. getJSONRequestMap serializes the same map as
 * a JSON string, so both forms carry the same fields. No state is kept between calls, and each
 * call queries the PackageManager afresh.
 */
package com.lorrivia.xgen.core.drm.licensing;

import android.app.Activity;
import android.app.Service;
import android.content.Context;

import com.lorrivia.xgen.core.drm.licensing.util.PackageHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyRequest {
    /**
     * Prefix for every log line written by getServiceType.
     */
    public static final String TAG = VerifyRequest.class.getSimpleName();

    /**
     * Every value is a String, so the map can be serialized without conversion. Failures in
     * PackageHelper show up as fallback values rather than exceptions: "-1" for the version code
     * and "" for the signature, while the version name may be null.
     */
    public static Map<String, String> buildRequestMap(Context context) {
        Map<String, String> requestMap = new HashMap<String, String>();

        String app_package_name = context.getPackageName();
        String app_version_code = PackageHelper.getStringVersionCode(context);
        String app_version_name = PackageHelper.getVersionName(context);
        String app_name = PackageHelper.getAppName(context);
        String app_signature = PackageHelper.getSHAKey(context);
        // The library's own version is reported as constants, independent of the host app's values
        // above.
        String drm_library_version_code = Integer.toString(138);
        String drm_library_version_name = "1.0.3.8";
        // This is the runtime class of the caller, such as an app's own Activity subclass, not the
        // framework base type.
        String context_class_name = context.getClass().getName();
        // Reports the enum constant's name, for example "ACTIVITY" or "UNKNOWN".
        String context_type = ContextType.getContextType(context).name();
        String is_service = context instanceof Service ? "true" : "false";
        String is_activity = context instanceof Activity ? "true" : "false";
        // Stays empty for non-service contexts so the service_type key is still present with a
        // defined value.
        String service_type = "";
        if (context instanceof Service) {
            Service service = (Service) context;
            // The cast is guarded by the instanceof check above, and getServiceType never throws,
            // falling back to SERVICE.
            service_type = ServiceType.getServiceType(service).name();
        }


        requestMap.put("app_package_name", app_package_name);
        requestMap.put("app_version_code", app_version_code);
        requestMap.put("app_version_name", app_version_name);
        requestMap.put("app_name", app_name);
        requestMap.put("app_signature", app_signature);

        requestMap.put("drm_library_version_code", drm_library_version_code);
        requestMap.put("drm_library_version_name", drm_library_version_name);

        requestMap.put("context_class_name", context_class_name);
        requestMap.put("context_type", context_type);
        requestMap.put("is_service", is_service);
        requestMap.put("service_type", service_type);
        requestMap.put("is_activity", is_activity);
        return requestMap;
    }

    public static String getJSONRequestMap(Context context) {
        Map<String, String> requestMap = buildRequestMap(context);
        // HashMap gives no fixed iteration order, so key order in the JSON output can differ
        // between runs, and consumers must look keys up by name.
        Iterator<String> keyIt = requestMap.keySet().iterator();
        JSONObject jsonRequestMap = new JSONObject();

        while (keyIt.hasNext()) {
            String key = keyIt.next();
            // A null value, which is possible for app_version_name, makes org.json's put remove
            // the key instead of storing null, so that field can be absent from the JSON.
            String value = requestMap.get(key);

            // Each key is put in its own try, so one failing entry is logged and skipped while the
            // rest are still written.
            try {
                jsonRequestMap.put(key, value);
            } catch (JSONException e) {
                Logger.printStackTrace(e);
            }
        }

        return jsonRequestMap.toString();
    }

    /**
     * Coarse classification of the caller's Context, reported by its constant name.
     */
    enum ContextType {
        ACTIVITY,
        SERVICE,
        UNKNOWN;


        /**
         * Activity and Service are separate framework classes, so at most one test matches; an
         * Application or any other Context yields UNKNOWN.
         */
        public static ContextType getContextType(Context context) {
            return context instanceof Activity ? ACTIVITY :
                    context instanceof Service ? SERVICE : UNKNOWN;
        }

    }

    /**
     * Names the framework Service subclass that a service extends, and the constant name is what
     * goes into service_type.
     */
    enum ServiceType {
        ABSTRACT_INPUT_METHOD_SERVICE,
        ACCESSIBILITY_SERVICE,
        CAMERA_PRE_WARM_SERVICE,
        CARRIER_MESSAGING_SERVICE,
        CARRIER_SERVICE,
        CHOOSER_TARGET_SERVICE,

        CONNECTION_SERVICE,
        CUSTOM_TABS_SERVICE,

        DREAM_SERVICE,

        HOST_APDU_SERVICE,

        IN_CALL_SERVICE,

        INTENT_SERVICE,

        JOB_SERVICE,

        MEDIA_BROWSER_SERVICE,
        MEDIA_ROUTE_PROVIDER_SERVICE,

        MIDI_DEVICE_SERVICE,

        NOTIFICATION_COMPAT_SIDE_CHANNEL_SERVICE,
        NOTIFICATION_LISTENER_SERVICE,

        OFF_HOST_APDU_SERVICE,

        PRINT_SERVICE,

        RECOGNITION_SERVICE,
        REMOTE_VIEWS_SERVICE,

        SETTING_INJECTOR_SERVICE,
        SPELL_CHECKER_SERVICE,


        TEXT_TO_SPEECH_SERVICE,
        TV_INPUT_SERVICE,

        VOICE_INTERACTION_SERVICE,
        VOICE_INTERACTION_SESSION_SERVICE,
        VPN_SERVICE,

        WALLPAPER_SERVICE,

        INPUT_METHOD_SERVICE,
        SERVICE;

        /**
         * Returns the first match in a fixed order, so a more specific class must be tested before
         * its parent. InputMethodService extends AbstractInputMethodService and is therefore
         * tested first; otherwise input method services would be reported as
         * ABSTRACT_INPUT_METHOD_SERVICE. Example: a JobService on SDK 24 fails every earlier test
         * and returns JOB_SERVICE in the SDK 21 block.
         */
        public static ServiceType getServiceType(Service service) {
            Logger.info(TAG + ":getServiceType: service: " + service);
            try {
                // Each SDK bound matches the API level at which the tested class appeared, and &&
                // short-circuits, so the instanceof test is skipped on older platforms.
                int sdk_version = android.os.Build.VERSION.SDK_INT;

                Logger.info(TAG + ":getServiceType: sdk_version: " + sdk_version);

                // if sdk version >= 3

                if (sdk_version >= 3 && service instanceof android.app.IntentService) {
                    return ServiceType.INTENT_SERVICE;
                } else if (sdk_version >= 3 && service instanceof android.inputmethodservice.InputMethodService) {
                    return ServiceType.INPUT_METHOD_SERVICE;
                } else if (sdk_version >= 3 && service instanceof android.inputmethodservice.AbstractInputMethodService) {
                    return ServiceType.ABSTRACT_INPUT_METHOD_SERVICE;


                    // if sdk version >=4
                } else if (sdk_version >= 4 && service instanceof android.accessibilityservice.AccessibilityService) {
                    return ServiceType.ACCESSIBILITY_SERVICE;
                }

                // if sdk version >= 7
                else if (sdk_version >= 7 && service instanceof android.service.wallpaper.WallpaperService) {
                    return ServiceType.WALLPAPER_SERVICE;
                }

                // if sdk version >= 8
                else if (sdk_version >= 8 && service instanceof android.speech.RecognitionService) {
                    return ServiceType.RECOGNITION_SERVICE;
                }

                // if sdk version >= 11
                else if (sdk_version >= 11 && service instanceof android.widget.RemoteViewsService) {
                    return ServiceType.REMOTE_VIEWS_SERVICE;
                }

                // if sdk version >= 14
                else if (sdk_version >= 14 && service instanceof android.service.textservice.SpellCheckerService) {
                    return ServiceType.SPELL_CHECKER_SERVICE;
                } else if (sdk_version >= 14 && service instanceof android.speech.tts.TextToSpeechService) {
                    return ServiceType.TEXT_TO_SPEECH_SERVICE;
                } else if (sdk_version >= 14 && service instanceof android.net.VpnService) {
                    return ServiceType.VPN_SERVICE;
                }

                // if sdk version >= 17
                else if (sdk_version >= 17 && service instanceof android.service.dreams.DreamService) {
                    return ServiceType.DREAM_SERVICE;
                }
                // if sdk version >= 18
                else if (sdk_version >= 18 && service instanceof android.service.notification.NotificationListenerService) {
                    return ServiceType.NOTIFICATION_LISTENER_SERVICE;
                }

                // if sdk_version >= 19
                else if (sdk_version >= 19 && service instanceof android.nfc.cardemulation.HostApduService) {
                    return ServiceType.HOST_APDU_SERVICE;
                } else if (sdk_version >= 19 && service instanceof android.nfc.cardemulation.OffHostApduService) {
                    return ServiceType.OFF_HOST_APDU_SERVICE;
                } else if (sdk_version >= 19 && service instanceof android.printservice.PrintService) {
                    return ServiceType.PRINT_SERVICE;
                } else if (sdk_version >= 19 && service instanceof android.location.SettingInjectorService) {
                    return ServiceType.SETTING_INJECTOR_SERVICE;
                }

                // if sdk_version >= 21
                else if (sdk_version >= 21 && service instanceof android.app.job.JobService) {
                    return ServiceType.JOB_SERVICE;
                } else if (sdk_version >= 21 && service instanceof android.service.media.MediaBrowserService) {
                    return ServiceType.MEDIA_BROWSER_SERVICE;
                } else if (sdk_version >= 21 && service instanceof android.media.tv.TvInputService) {
                    return ServiceType.TV_INPUT_SERVICE;
                } else if (sdk_version >= 21 && service instanceof android.service.voice.VoiceInteractionService) {
                    return ServiceType.VOICE_INTERACTION_SERVICE;
                } else if (sdk_version >= 21 && service instanceof android.service.voice.VoiceInteractionSessionService) {
                    return ServiceType.VOICE_INTERACTION_SESSION_SERVICE;

                }
                // if sdk_version >=22
                else if (sdk_version >= 22 && service instanceof android.service.carrier.CarrierMessagingService) {
                    return ServiceType.CARRIER_MESSAGING_SERVICE;
                }

                // if sdk_version >=23
                else if (sdk_version >= 23 && service instanceof android.service.media.CameraPrewarmService) {
                    return ServiceType.CAMERA_PRE_WARM_SERVICE;
                } else if (sdk_version >= 23 && service instanceof android.service.carrier.CarrierService) {
                    return ServiceType.CARRIER_SERVICE;
                } else if (sdk_version >= 23 && service instanceof android.service.chooser.ChooserTargetService) {
                    return ServiceType.CHOOSER_TARGET_SERVICE;
                } else if (sdk_version >= 23 && service instanceof android.telecom.ConnectionService) {
                    return ServiceType.CONNECTION_SERVICE;
                } else if (sdk_version >= 23 && service instanceof android.telecom.InCallService) {
                    return ServiceType.IN_CALL_SERVICE;
                } else if (sdk_version >= 23 && service instanceof android.media.midi.MidiDeviceService) {
                    return ServiceType.MIDI_DEVICE_SERVICE;
                }
            } catch(NoClassDefFoundError ex){
                // Reached when a referenced framework class is missing on this device. The service
                // is then reported as plain SERVICE rather than failing the whole request.
                Logger.printStackTrace(ex);
                Logger.error(TAG +  ": getServiceType: NoClassDefFoundError: " + ex);
            }catch (Exception ex) {
                Logger.printStackTrace(ex);
                Logger.error(TAG + ": getServiceType: Exception: " + ex);
            }

            // Fallback for a direct Service subclass, an unlisted base class, or any error caught
            // above.
            return ServiceType.SERVICE;
        }
    }
}
