/*
 * Holds the content of a dialog (a title, a message, up to three optional buttons and a
 * notification flag) and converts it to and from JSON. Each button, positive, negative or neutral,
 * pairs a label with an action string. toString writes a JSON object in which each button is
 * nested as its own JSON text rather than as an object. Factory.createActionDialog reverses this
 * by reading each button string back through buildActionButton. The Factory also assembles fixed
 * dialogs whose texts come from AssetsHelper.get lookups by key, except the assets-not-found
 * dialog, which uses literal English text.
 */
package com.lorrivia.xgen.core.drm.licensing;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionDialog {
	
	public static final String TAG = ActionDialog.class.getSimpleName();
	
	
	private final String title;
	private final String message;
	private final ActionButton posActionButton;
	private final ActionButton negActionButton;
	private final ActionButton neuActionButton;
	/**
	 * The only mutable field. Every constructor starts it at true, and Factory.createActionDialog
	 * overrides it from the parsed JSON after construction.
	 */
	private boolean shouldShowNotification;
	
	
	/**
	 * Every shorter constructor delegates to the five-argument one, passing null for the buttons
	 * left out. toJSONString later skips those null buttons.
	 */
	public ActionDialog(String title, String message) {
		this(title, message, null, null);
	}

	public ActionDialog(String title, String message, ActionButton posActionButton) {
		this(title, message, posActionButton, null, null);
	}

	public ActionDialog(String title, String message, ActionButton posActionButton, ActionButton negActionButton) {
		this(title, message, posActionButton, negActionButton, null);
	}
	
	public ActionDialog(String title, String message, ActionButton posActionButton, ActionButton negActionButton, ActionButton neuActionButton) {
		this.title = title;
		this.message = message;
		shouldShowNotification = true;
		this.posActionButton = posActionButton;
		this.negActionButton = negActionButton;
		this.neuActionButton = neuActionButton;
	}

	
	/**
	 * @return the shouldShowNotification
	 */
	public boolean isShouldShowNotification() {
		return shouldShowNotification;
	}

	/**
	 * @param shouldShowNotification the shouldShowNotification to set
	 */
	public void setShouldShowNotification(boolean shouldShowNotification) {
		this.shouldShowNotification = shouldShowNotification;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}


	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}


	/**
	 * @return the posActionButton
	 */
	public ActionButton getPosActionButton() {
		return posActionButton;
	}


	/**
	 * @return the negActionButton
	 */
	public ActionButton getNegActionButton() {
		return negActionButton;
	}

	
	

	/**
	 * @return the neuActionButton
	 */
	public ActionButton getNeuActionButton() {
		return neuActionButton;
	}


	/**
	 * Keys are written only for non-null fields, so a dialog built with two buttons has no
	 * neuActionButton key and parses back with null there. Button values are the strings produced
	 * by ActionButton.toString, such as {"label":"Exit"}, which is why the factory reads them with
	 * getString and parses them a second time.
	 */
	private String toJSONString() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		if(title != null) {
			jsonObject.put("title", title);
		}
		if(message != null) {
			jsonObject.put("message", message);
		}
		if(posActionButton != null) {
			jsonObject.put("posActionButton", posActionButton.toString());
		}
		if(negActionButton != null) {
			jsonObject.put("negActionButton", negActionButton.toString());
		}
		if(neuActionButton != null) {
			jsonObject.put("neuActionButton", neuActionButton.toString());
		}
		// Always written, so text produced here never relies on the reader's default of true.
		jsonObject.put("shouldShowNotification", shouldShowNotification);
		
		return jsonObject.toString();
	}
	
	/**
	 * Falls back to Object.toString if building the JSON fails. That output is not JSON, so
	 * createActionDialog would return null for it.
	 */
	@Override
	public String toString() {
		String result = null;
		try {
			result = toJSONString();
		} catch (JSONException ex) {
			Logger.printStackTrace(ex);
			result = super.toString();
		}
		return result;
	}

	/**
	 * An immutable label/action pair in which either part may be null; the negative buttons built
	 * by Factory, for example, carry a label and no action.
	 */
	public static class ActionButton {
		private final String label;
		private final String action;
		
		public ActionButton(String label, String action) {
			this.label = label;
			this.action = action;
		}

		/**
		 * @return the label
		 */
		public String getLabel() {
			return label;
		}

		/**
		 * @return the action
		 */
		public String getAction() {
			return action;
		}
		
		private String toJSONString() throws JSONException {
			JSONObject jsonObject = new JSONObject();
			if(label != null) {
				jsonObject.put("label", label);
			}
			if(action != null) {
				jsonObject.put("action", action);
			}
			
			return jsonObject.toString();
		}
		
		/**
		 * On failure the Object.toString fallback is embedded in the parent's JSON instead, and
		 * buildActionButton later fails to parse it and yields null for that button.
		 */
		@Override
		public String toString() {
			String result = null;
			try {
				result = toJSONString();
			} catch (JSONException ex) {
				Logger.printStackTrace(ex);
				result = super.toString();
			}
			return result;
		}
	}
	
	
	
	/**
	 * This methods purpose is to rebuild the action button object.
	 */
	public static ActionButton buildActionButton(String jsonString) {
		// Errors are logged and never thrown; invalid JSON makes the result null. Example:
		// {"label":"Exit"} gives a button with label "Exit" and a null action.
		ActionButton button = null;
		String label = null;
        String action = null;;
        try {   
        	JSONObject jsonObject = new JSONObject(jsonString);

    		if(jsonObject.has("label")) {
    			label = jsonObject.getString("label");
    		}
    		if(jsonObject.has("action")) {
    			action = jsonObject.getString("action");
    		}
    		// An object with neither key, such as {}, yields null rather than an empty button.
    		if(label != null || action != null) {
    			button = new ActionDialog.ActionButton(label, action);
    		}
        } catch(Exception ex) {
        	Logger.printStackTrace(ex);
        	Logger.error(TAG + ": Exception: " + ex);
        }
		
		
		return button;
	}
	
	
	
	public static class Factory {

		/**
		 * Returns null for null input, when the outer JSON cannot be parsed, or when getBoolean
		 * cannot read shouldShowNotification. A button string that fails to parse only leaves that
		 * button null, because buildActionButton catches its own errors. Missing keys leave title,
		 * message and buttons null and the flag true.
		 */
		public static ActionDialog createActionDialog(String jsonString) {
			ActionDialog responseDialog = null;
			if(jsonString == null) {
				Logger.error(TAG + ": buildResponseDialog: String IS NULL");
				responseDialog = null;
			} else {
				String title = null;
	        	String message = null;
	        	ActionButton posActionButton = null;
	        	ActionButton negActionButton = null;
	        	ActionButton neuActionButton = null;
	        	boolean shouldShowNotification = true;
	        	

		        try {   
		        	JSONObject jsonObject = new JSONObject(jsonString);

		    		if(jsonObject.has("title")) {
		    			title = jsonObject.getString("title");
		    		}
		    		if(jsonObject.has("message")) {
		    			message = jsonObject.getString("message");
		    		}
		    		if(jsonObject.has("posActionButton")) {
		    			String jsonPosActionButton = jsonObject.getString("posActionButton");
		    			posActionButton = buildActionButton(jsonPosActionButton);
		    		}
		    		if(jsonObject.has("negActionButton")) {
		    			String jsonNegActionButton = jsonObject.getString("negActionButton");
		    			negActionButton = buildActionButton(jsonNegActionButton);
		    		}
		    		if(jsonObject.has("neuActionButton")) {
		    			String jsonNeuActionButton = jsonObject.getString("neuActionButton");
		    			neuActionButton = buildActionButton(jsonNeuActionButton);
		    		}
		    		if(jsonObject.has("shouldShowNotification")) {
		    			shouldShowNotification = jsonObject.getBoolean("shouldShowNotification");
		    		}
		    		
		    		// The constructor resets the flag to true, so the parsed value must be applied
		    		// afterwards through the setter.
		    		responseDialog = new ActionDialog(title, message, posActionButton, negActionButton, neuActionButton);
		    		responseDialog.setShouldShowNotification(shouldShowNotification);
		        } catch(Exception ex) {
		        	Logger.error(TAG + ": buildResponseDialog: Exception: " + ex);
		        	Logger.printStackTrace(ex);
		        	responseDialog = null;
		        }
		        
			}
        	
        	
			return responseDialog;
		}
		

		/**
		 * This action dialog is used when the storefront is not found.
		 * 
		 * @return Returns an instance of ActionDialog offering to install the storefront.
		 */
		public static ActionDialog createStorefrontNotFoundActionDialog(Context context) {
			
			// Each text is looked up by key through AssetsHelper.get, which returns null when no
			// line of the strings file matches. A null title or message is then simply left out of
			// the JSON form.
			String title = AssetsHelper.get(context, "LORRIVIA_TITLE");
			String message = AssetsHelper.get(context, "LORRIVIA_INSTALL_APP_STORE_MESSAGE");
			String url =  AssetsHelper.get(context, "LORRIVIA_STORE_URL");
			
			
			// The positive button's action is the store URL read from the assets, while the
			// negative button has no action.
			ActionDialog.ActionButton posActionButton = new ActionDialog.ActionButton(AssetsHelper.get(context, "LORRIVIA_INSTALL_APP_STORE_MESSAGE_POS_BTN_TEXT"), url);
			ActionDialog.ActionButton negActionButton = new ActionDialog.ActionButton(AssetsHelper.get(context, "LORRIVIA_INSTALL_APP_STORE_MESSAGE_NEG_BTN_TEXT"), null);
			
			ActionDialog actionDialog = new ActionDialog(title, message, posActionButton, negActionButton);
			
			return actionDialog;
		}
		
		
		/**
		 * Creates the default action dialog showing the registration error.
		 * 
		 * @return Returns an instance of ActionDialog.
		 */
		public static ActionDialog getDefaultActionDialog(Context context) {
			String title = AssetsHelper.get(context, "LORRIVIA_TITLE");
			String message = AssetsHelper.get(context, "LORRIVIA_REGISTRATION_ERROR");
			
			
			// Reuses the button labels of the install-store dialog, but the positive action is a
			// fixed literal rather than an asset value.
			ActionDialog.ActionButton posActionButton = new ActionDialog.ActionButton(AssetsHelper.get(context, "LORRIVIA_INSTALL_APP_STORE_MESSAGE_POS_BTN_TEXT"), "mma://contact");
			ActionDialog.ActionButton negActionButton = new ActionDialog.ActionButton(AssetsHelper.get(context, "LORRIVIA_INSTALL_APP_STORE_MESSAGE_NEG_BTN_TEXT"), null);
			
			ActionDialog actionDialog = new ActionDialog(title, message, posActionButton, negActionButton);
			
			return actionDialog;
		}
		
		

		/**
		 * This action dialog is used when service connection fails.
		 * 
		 * @param context
		 * @return Returns an instance of ActionDialog
		 */
		public static ActionDialog createServiceConnectionErrorActionDialog(Context context) {
			
			String title = AssetsHelper.get(context, "LORRIVIA_TITLE");
			String message = AssetsHelper.get(context, "LORRIVIA_REGISTRATION_ERROR");
			
			
			// Uses the same message as getDefaultActionDialog, with the button labels taken from
			// the help and exit keys instead.
			ActionDialog.ActionButton posActionButton = new ActionDialog.ActionButton(AssetsHelper.get(context, "LORRIVIA_LABEL_HELP"), "mma://contact");
			ActionDialog.ActionButton negActionButton = new ActionDialog.ActionButton(AssetsHelper.get(context, "LORRIVIA_LABEL_EXIT"), null);
			
			ActionDialog actionDialog = new ActionDialog(title, message, posActionButton, negActionButton);
			
			return actionDialog;
		}
		

		
		/**
		 * This action dialog is used when Storefront is not secure.
		 * 
		 * 
		 * @param context
		 * @return Returns an instance of ActionDialog.
		 */
		public static ActionDialog createStorefrontNotSecureActionDialog(Context context) {
			// A single-button dialog: only an exit button with no action, so its JSON form has no
			// negative or neutral entries.
			String title = AssetsHelper.get(context, "LORRIVIA_TITLE");
			String message = AssetsHelper.get(context, "LORRIVIA_REGISTRATION_ERROR");
			
			ActionDialog.ActionButton posActionButton = new ActionDialog.ActionButton(AssetsHelper.get(context, "LORRIVIA_LABEL_EXIT"), null);
			
			ActionDialog actionDialog = new ActionDialog(title, message, posActionButton);
			
			return actionDialog;
		}
		

		/**
		 * This action dialog is used when assets are not found.
		 * 
		 * @return Returns an instance of ActionDialog.
		 */
		public static ActionDialog createAssetsNotFoundActionDialog() {
			// Literal texts rather than AssetsHelper lookups, so building this dialog does not
			// depend on the strings file it reports as unavailable.
			String title = "Application Error";
			String message = "Failed to load or find assets files.";
			
			ActionDialog.ActionButton posActionButton = new ActionDialog.ActionButton("Exit", null);
			
			ActionDialog actionDialog = new ActionDialog(title, message, posActionButton);
			
			return actionDialog;
		}
		
	}
	

}
