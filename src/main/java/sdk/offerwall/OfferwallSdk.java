/*
 * Process-wide entry point of the offerwall SDK. getInstance creates the single instance on its
 * first call after validating the arguments; later calls made before start only replace the app
 * id. The setters write into the core's config builder until start runs, and start builds the
 * config, stores the resulting detector on the core and runs the initializer. Messages holds the
 * default English user-facing texts that start returns.
 */
package sdk.offerwall;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import sdk.offerwall.advertiser.AdvertiserDetector;
import sdk.offerwall.exception.SdkException;
import sdk.offerwall.init.OfferwallInitializer;
import sdk.offerwall.util.DeviceSupport;
import sdk.offerwall.util.IdValidator;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class OfferwallSdk {
	
	public static final String VERSION = String.format(Locale.ENGLISH, "%s", "9.0.0");

	private static OfferwallSdk instance;

	/**
	 * Gates configuration: the setters act only while this is false. start sets it, and a failed
	 * initialization clears it again so the setters and start work once more.
	 */
	private AtomicBoolean started = new AtomicBoolean(false);

	private SdkCore core;
	private final Context appContext;

	private OfferwallSdk(@NonNull String appId, @NonNull Activity activity) {
		// Only the application context is kept, so the static instance holds no reference to the
		// activity.
		this.core = new SdkCore(appId, activity.getApplicationContext());
		this.appContext = activity.getApplicationContext();
	}
	
	public static OfferwallSdk getInstance(@NonNull String appId, @NonNull Activity activity) throws IllegalArgumentException {
		// Validation runs only while no instance exists; a later call skips it, so an app id
		// passed then is taken without the null, empty or advertiser checks.
		if(instance == null){
			if(activity == null){
				throw new IllegalArgumentException("Activity cannot be null.");
			}
			if(IdValidator.isNullOrEmpty(appId)){
				throw new IllegalArgumentException("App id cannot be null nor empty.");
			}
			if(AdvertiserDetector.isAdvertiser(appId)){
				throw new IllegalArgumentException("Advertisers cannot start the sdk");
			}
			synchronized (OfferwallSdk.class) {
				if(instance == null){
					instance = new OfferwallSdk(appId, activity);
				}
			}
		} else if(!instance.started.get()){
			instance.core.configBuilder.setAppId(appId);
		}
		return instance;
	}

	public OfferwallSdk setUserId(String userId) {
		if(!started.get() && IdValidator.isNotNullOrEmpty(userId)){
			core.configBuilder.setUserId(userId);
		}
		return this;
	}

	@NonNull
	public static SdkCore getCore(){
		if(instance != null){
			return instance.core;
		}
		// Never null: before getInstance succeeds, callers get the shared EMPTY core.
		return SdkCore.EMPTY;
	}
	
	public OfferwallSdk setPlacement(String placement) {
		if(!started.get()){
			core.configBuilder.setPlacement(placement);
		}
		return this;
	}
	
	public Messages start(){

		// Only the first call on a supported device initializes the SDK
		if(started.compareAndSet(false, true) && DeviceSupport.isSupported()){
			AdvertiserDetector s = core.configBuilder.build();
			core.advertiserDetector = s;

			try {
				OfferwallInitializer.create(s.getConfig()).initialize(appContext);
			} catch (SdkException e){
				// Resetting lets the caller adjust settings and call start again.
				started.set(false);
			}
		}

		// The messages are returned whether or not initialization ran.
		return core.messages;

	}

	public static class Messages {

		public static Messages instance = new Messages();
		boolean enabled = true;
		boolean debugMode = false;

		private EnumMap<MessageKey, String> messages = new EnumMap<>(MessageKey.class);
		Map<String,String> customMessages;

		public enum MessageKey {
			ERROR_DIALOG_TITLE,
			DISMISS_ERROR_DIALOG,
			GENERIC_ERROR,
			ERROR_LOADING_OFFERWALL,
			ERROR_LOADING_OFFERWALL_NO_INTERNET_CONNECTION,
			LOADING_OFFERWALL,
			ERROR_PLAY_STORE_UNAVAILABLE,
			VCS_COINS_NOTIFICATION,
			VCS_DEFAULT_CURRENCY
		}

		/**
		 * Fills all nine keys, so getMessage returns a text for every key.
		 */
		Messages() {
			messages.put(MessageKey.ERROR_DIALOG_TITLE, "Error");
			messages.put(MessageKey.DISMISS_ERROR_DIALOG, "Dismiss");
			messages.put(MessageKey.GENERIC_ERROR, "An error happened when performing this operation");
			messages.put(MessageKey.ERROR_LOADING_OFFERWALL, "An error happened when loading the offer wall");
			messages.put(MessageKey.ERROR_LOADING_OFFERWALL_NO_INTERNET_CONNECTION, "An error happened when loading the offer wall (no internet connection)");
			messages.put(MessageKey.LOADING_OFFERWALL, "Loading...");
			messages.put(MessageKey.ERROR_PLAY_STORE_UNAVAILABLE, "You don't have the Google Play Store application on your device to complete App Install offers.");
			// Expects a number followed by a currency name; %.0f rounds, so 12.6 with "coins"
			// gives "earned 13 coins!".
			messages.put(MessageKey.VCS_COINS_NOTIFICATION, "Congratulations! You've earned %.0f %s!");
			messages.put(MessageKey.VCS_DEFAULT_CURRENCY, "coins");
		}

		public String getMessage(MessageKey messageKey){
			return messages.get(messageKey);
		}

	}
	
}
