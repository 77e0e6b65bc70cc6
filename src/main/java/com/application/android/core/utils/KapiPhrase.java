/*
 * Maps the numeric phrase id carried by a LoginDialog.TDPhrase to a localized Android string
 * resource and formats it. The private enum's declaration order defines the numbering: a phrase id
 * is used directly as an index into TDPhraseID.values(), and each constant holds the resource id
 * that getTranslation loads through the caller's Context. getTranslation then optionally
 * substitutes the phrase's single argument and strips a trailing period, logging and returning an
 * empty string when the id cannot be mapped. getPhraseName returns the constant's name for the
 * same index.
 */
package com.application.android.core.utils;

import android.content.Context;
import android.util.Log;

import com.application.android.core.LoginDialog;
import com.application.android.core.R;

/**
 * Class for converting from the enumerated TD phrase IDs to the locale strings.
 */
public class KapiPhrase {
    /**
     * Tag for the error log entries written when a phrase id cannot be translated.
     */
    private static final String LOG_TAG = KapiPhrase.class.getSimpleName();

    /**
     * Each constant's ordinal is the phrase id it answers to, so constants must stay in the order
     * of the ids the phrases carry. Inserting, removing or reordering one shifts every later id
     * onto the wrong string. The constant name itself is only used in log messages and by
     * getPhraseName.
     */
    private enum TDPhraseID {
        /**
         * Ordinal 0: a phrase with id 0 resolves here, id 1 to the next constant, and so on down
         * the list.
         */
        TD_EMPTY_STRING(R.string.kapi_empty_string),
        TD_CONNECTING_TO_REG_SERVER(R.string.kapi_connecting_to_reg_server),
        TD_NOT_AUTHORIZED_BY_REG_SERVERS(R.string.kapi_not_authorized_by_reg_servers),
        TD_ACCESS_DENIED_BY_REG_SERVERS(R.string.kapi_access_denied_by_reg_servers),
        TD_CANNOT_DECRYPT_DECOMP_FILE(R.string.kapi_cannot_decrypt_decomp_file),
        TD_DOWNLOAD_CANCELED(R.string.kapi_download_canceled),
        TD_RESOURCE_NOT_ON_SERVER(R.string.kapi_resource_not_on_server),
        TD_UNABLE_TO_VERIFY_TRANSFER(R.string.kapi_unable_to_verify_transfer),
        TD_FAILED_TO_READ_REG_INFO(R.string.kapi_failed_to_read_reg_info),
        TD_FAILED_TO_DECRYPT_REG_INFO(R.string.kapi_failed_to_decrypt_reg_info),
        TD_DEVICE_REMOVED_ON_SERVER(R.string.kapi_device_removed_on_server),
        TD_USER_REMOVED_ON_SERVER(R.string.kapi_user_removed_on_server),
        TD_AUTH_EXPIRED_LOGIN_AGAIN(R.string.kapi_auth_expired_login_again),
        TD_PASSWORD_INCORRECT_OR_CHANGED(R.string.kapi_password_incorrect_or_changed),
        TD_EXT_LOGIN_NOT_AVAILABLE(R.string.kapi_ext_login_not_available),
        TD_REQUESTING_ACTIVATION_EMAIL(R.string.kapi_requesting_activation_email),
        TD_ACTIVATION_EMAIL_SENT(R.string.kapi_activation_email_sent),
        TD_ACTIVATION_EMAIL_SENT_TO(R.string.kapi_activation_email_sent_to),
        TD_SAVING_PROFILE_INFO(R.string.kapi_saving_profile_info),
        TD_INFO_ACTIVATION_EMAIL_SENT(R.string.kapi_info_activation_email_sent),
        TD_INFO_ACTIVATION_EMAIL_SENT_TO(R.string.kapi_info_activation_email_sent_to),
        TD_USER_NAME_REQUIRED(R.string.kapi_user_name_required),
        TD_EMAIL_REQUIRED(R.string.kapi_email_required),
        TD_INVALID_EMAIL(R.string.kapi_invalid_email),
        TD_CHECKING_ACTIVATION_STATUS(R.string.kapi_checking_activation_status),
        TD_INSTALLATION_NOT_ACTIVATED(R.string.kapi_installation_not_activated),
        TD_INSTALLATION_SUCCESSFULLY_ACT(R.string.kapi_installation_successfully_act),
        TD_ENTER_USER_PROFILE(R.string.kapi_enter_user_profile),
        TD_REG_SERVER_CONNECTION_FAILED(R.string.kapi_reg_server_connection_failed),
        TD_SELECT_USER(R.string.kapi_select_user),
        TD_ENTER_USER_NAME(R.string.kapi_enter_user_name),
        TD_BRAREVEX_EULA(R.string.kapi_brarevex_eula),
        TD_BRAREVEX_PROVIDER(R.string.kapi_brarevex_provider),
        TD_BRAREVEX_LOGIN(R.string.kapi_brarevex_login),
        TD_BRAREVEX_REGISTRATION(R.string.kapi_brarevex_registration),
        TD_ACCOUNT_ACTIVATION(R.string.kapi_account_activation),
        TD_LOGIN_AND_SET_PASSWORD(R.string.kapi_login_and_set_password),
        TD_USER_PROFILE(R.string.kapi_user_profile),
        TD_BACK_LOGIN(R.string.kapi_back_login),
        TD_BACK_REGISTRATION(R.string.kapi_back_registration),
        TD_USER_NAME_NOT_ENTERED(R.string.kapi_user_name_not_entered),
        TD_USER_NAME_NOT_SELECTED(R.string.kapi_user_name_not_selected),
        TD_USER_NAME_TOO_SHORT(R.string.kapi_user_name_too_short),
        TD_SENDING_TEMP_PWD_REQUEST(R.string.kapi_sending_temp_pwd_request),
        TD_TEMP_PWD_HAS_BEEN_SENT(R.string.kapi_temp_pwd_has_been_sent),
        TD_SELECT_REGISTERED_USER(R.string.kapi_select_registered_user),
        TD_USER_IS_UNKNOWN(R.string.kapi_user_is_unknown),
        TD_CHECKING_AUTHENTICATION(R.string.kapi_checking_authentication),
        TD_AUTHENTICATION_SUCCESSFUL(R.string.kapi_authentication_successful),
        TD_PROVIDER_CODE_NOT_ENTERED(R.string.kapi_provider_code_not_entered),
        TD_LOGIN_IN_PROGRESS(R.string.kapi_login_in_progress),
        TD_LOGIN_SUCCESSFUL(R.string.kapi_login_successful),
        TD_INCORRECT_TEMP_PASSWORD(R.string.kapi_incorrect_temp_password),
        TD_PASSWORD_INCORRECT(R.string.kapi_password_incorrect),
        TD_REGISTRATION_IN_PROGRESS(R.string.kapi_registration_in_progress),
        TD_LOGIN_AS_USER(R.string.kapi_login_as_user),
        TD_ALREADY_REGISTERED_AS_USER(R.string.kapi_already_registered_as_user),
        TD_INCORRECT_STATE_FOR_PRELOGIN(R.string.kapi_incorrect_state_for_prelogin),
        TD_FAILED_TO_OBTAIN_REG_SERVER_URL(R.string.kapi_failed_to_obtain_reg_server_url),
        TD_NOT_AUTH_TO_ACCESS_REG_SERVER(R.string.kapi_not_auth_to_access_reg_server),
        TD_REGISTRATION_NOT_PERMITTED(R.string.kapi_registration_not_permitted),
        TD_LOCAL_USER_ALREADY_EXISTS(R.string.kapi_local_user_already_exists),
        TD_FAILED_TO_GET_REG_URL_OF_USER(R.string.kapi_failed_to_get_reg_url_of_user),
        TD_UNABLE_TO_SAVE_REG_INFO(R.string.kapi_unable_to_save_reg_info),
        TD_UNABLE_TO_ADD_REG_INFO_TO_DB(R.string.kapi_unable_to_add_reg_info_to_db),
        TD_UNABLE_TO_SIZE_LICENSE_INFO(R.string.kapi_unable_to_size_license_info),
        TD_BAD_CHAR_IN_USER_NAME(R.string.kapi_bad_char_in_user_name),
        TD_SPACE_IN_USER_NAME(R.string.kapi_space_in_user_name),
        TD_USER_NAME_ONLY_US_ASCII(R.string.kapi_user_name_only_us_ascii),
        TD_CONTROL_CHAR_IN_USER_NAME(R.string.kapi_control_char_in_user_name),
        TD_UNPRINTABLE_CHAR_IN_USER_NAME(R.string.kapi_unprintable_char_in_user_name),
        TD_RESERVED_CHAR_IN_USER_NAME(R.string.kapi_reserved_char_in_user_name),
        TD_UNABLE_TO_REMOVE_REGISTRATION(R.string.kapi_unable_to_remove_registration),
        TD_INVALID_REPLY_FROM_REG_SERVER(R.string.kapi_invalid_reply_from_reg_server),
        TD_INTERNAL_REG_SERVER_ERROR(R.string.kapi_internal_reg_server_error),
        TD_USER_NOT_LOGGED_IN(R.string.kapi_user_not_logged_in),
        TD_DEVICE_NOT_REGISTERED(R.string.kapi_device_not_registered),
        TD_A_USER_ALREADY_EXISTS(R.string.kapi_a_user_already_exists),
        TD_USER_ALREADY_EXISTS(R.string.kapi_user_already_exists),
        TD_UNKNOWN_USER(R.string.kapi_unknown_user),
        TD_INVALID_ACT_CODE(R.string.kapi_invalid_act_code),
        TD_INCORRECT_LICENSE_KEY(R.string.kapi_incorrect_license_key),
        TD_REG_TICKET_OVERUSED(R.string.kapi_reg_ticket_overused),
        TD_DEVICE_EXISTS(R.string.kapi_device_exists),
        TD_REG_EMAIL_ALREADY_EXISTS(R.string.kapi_reg_email_already_exists),
        TD_REG_CANCELLED(R.string.kapi_reg_cancelled),
        TD_DEVICE_NOT_FOUND(R.string.kapi_device_not_found),
        TD_NO_ACTIVE_DEVICE(R.string.kapi_no_active_device),
        TD_REG_TDNS_USERWRONGSERVER(R.string.kapi_reg_tdns_userwrongserver),
        TD_REG_TDNS_USERWRONGSERVER_ARG(R.string.kapi_reg_tdns_userwrongserver_arg),
        TD_REG_WRONG_CLIENT(R.string.kapi_reg_wrong_client),
        TD_REG_USER_DEACTIVATED(R.string.kapi_reg_user_deactivated),
        TD_REG_DEVICE_DEACTIVATED(R.string.kapi_reg_device_deactivated),
        TD_REG_WIPEOUT_USER(R.string.kapi_reg_wipeout_user),
        TD_REG_BAD_PARAMETER(R.string.kapi_reg_bad_parameter),
        TD_REG_DIST_NOT_ALLOWED(R.string.kapi_reg_dist_not_allowed),
        TD_REG_WIPEOUT_DEVICE(R.string.kapi_reg_wipeout_device),
        TD_YOUR_VERSION_EXPIRED(R.string.kapi_your_version_expired),
        TD_REG_UNKNOWN_STATUS(R.string.kapi_reg_unknown_status),
        TD_REG_PASSWORD_MUST_BE_CHANG(R.string.kapi_reg_password_must_be_chang),
        TD_REG_LOCKED_NOT_CONFIRMED(R.string.kapi_reg_locked_not_confirmed),
        TD_REG_LOCKED_FAILED_LOGIN_AT(R.string.kapi_reg_locked_failed_login_at),
        TD_REG_LOCKED(R.string.kapi_reg_locked),
        TD_ACCOUNT_NOT_ACTIVE(R.string.kapi_account_not_active),
        TD_GENERAL_FAILURE(R.string.kapi_general_failure),
        TD_IMPORT_KEY_FAILED(R.string.kapi_import_key_failed),
        TD_ENCRYPTION_FAILED(R.string.kapi_encryption_failed),
        TD_DECRYPTION_FAILED(R.string.kapi_decryption_failed),
        TD_REG_PUBLIC_KEY_MISSING(R.string.kapi_reg_public_key_missing),
        TD_FAILED_TO_CONNECT(R.string.kapi_failed_to_connect),
        TD_INVALID_URL(R.string.kapi_invalid_url),
        TD_MY_DEVICE_DELETED(R.string.kapi_my_device_deleted),
        TD_PRODUCT_NOT_FOUND(R.string.kapi_product_not_found),
        TD_SELECT_USER_WITH_EMAIL(R.string.kapi_select_user_with_email),
        TD_SELECT_USER_WITH_SOME_EMAIL(R.string.kapi_select_user_with_some_email),
        TD_UNHANDLED_MULTIPLE_USERS(R.string.kapi_unhandled_multiple_users),
        TD_HOST_AUTHORIZATION_FAILED(R.string.kapi_host_authorization_failed),
        TD_REG_NO_MEDIA(R.string.kapi_reg_no_media),
        TD_FUNCTION_NOT_SUPPORTED(R.string.kapi_function_not_supported),
        TD_REG_PERMISSION_DENIED(R.string.kapi_reg_permission_denied),
        TD_BAD_PHASE(R.string.kapi_bad_phase),
        TD_INTERNAL_ERROR(R.string.kapi_internal_error),
        TD_NO_AUTHENTICATION_CODE(R.string.kapi_no_authentication_code),
        TD_NO_PUBLIC_KEY(R.string.kapi_no_public_key),
        TD_REG_SERVER_NOT_FOUND(R.string.kapi_reg_server_not_found),
        TD_REG_VER_AUTH_FAILED(R.string.kapi_reg_ver_auth_failed),
        TD_REG_REPO_NOT_ENABLED(R.string.kapi_reg_repo_not_enabled),
        TD_REG_BAD_PUBLIC_ID(R.string.kapi_reg_bad_public_id),
        TD_REG_DIST_CODE_NOT_FOUND(R.string.kapi_reg_dist_code_not_found),
        TD_REG_UNKNOWN_DIST(R.string.kapi_reg_unknown_dist),
        TD_REG_BAD_USER_NAME(R.string.kapi_reg_bad_user_name),
        TD_REG_USER_DELETED(R.string.kapi_reg_user_deleted),
        TD_HOST_INSUFFICIENT_PRIVILEGES(R.string.kapi_host_insufficient_privileges),
        TD_UNKNOWN_ERROR_OCCURRED(R.string.kapi_unknown_error_occurred),
        TD_REG_SERVER_NOT_SPECIFIED(R.string.kapi_reg_server_not_specified),
        TD_UNKNOWN_REG_SERVER(R.string.kapi_unknown_reg_server),
        TD_PASSWORD_NOT_ENTERED(R.string.kapi_password_not_entered),
        TD_PASSWORD_TO_SHORT(R.string.kapi_password_to_short),
        TD_PASSWORD_NOT_VERIFIED(R.string.kapi_password_not_verified),
        TD_PASSWORD_CONFIRM_FAILED(R.string.kapi_password_confirm_failed),
        TD_TEMP_PWD_NOT_ENTERED(R.string.kapi_temp_pwd_not_entered),
        TD_TEMP_PWD_IS_INCORRECT(R.string.kapi_temp_pwd_is_incorrect),
        /**
         * Ordinal 142, the last of 143 constants, so 142 is the highest id getTranslation can
         * resolve.
         */
        TD_BACK_PROVIDER(R.string.kapi_back_provider),
        /**
         * The lone semicolon ends the constant list so the field, constructor and getter can
         * follow. A new constant belongs above it, and appending at the end keeps every existing
         * id stable.
         */
        ;

        /**
         * Android string resource id passed to Context.getString; getTranslation treats a value of
         * -1 as having no translation.
         */
        private int stringId;
        TDPhraseID(int aStringId) {
            stringId = aStringId;
        }
        public int getStringId() {
            return stringId;
        }
    };

    /**
     * Resolves the phrase in four steps: check the id against the constant count, look up the
     * resource id, format it with the optional argument, then trim a trailing dot on request. Any
     * failure leaves the result at the empty string assigned below, so callers get "" rather than
     * null for an unmappable id.
     */
    public static String getTranslation(Context aContext, LoginDialog.TDPhrase aPhrase) {
        String result = "";
        // values() builds a fresh array on every call; the array index is the ordinal that the
        // phrase id is matched against.
        TDPhraseID ids[] = TDPhraseID.values();
        // With 143 constants, id 142 maps to TD_BACK_PROVIDER, while id 143 and above go to the
        // else branch below.
        if (aPhrase.id < ids.length) {
            int stringId = ids[aPhrase.id].getStringId();
            // -1 marks a constant without a resource; it is logged by name instead of calling
            // getString with an unusable id.
            if (stringId != -1) {
                // A null argument and an empty argument both mean no argument, so the resource
                // text is returned as stored, without formatting.
                if (aPhrase.arg == null || aPhrase.arg.equals("")) {
                    result = aContext.getString(stringId);
                } else {
                    // The argument is passed as the single format argument, so it fills the first
                    // placeholder of the localized string.
                    result = aContext.getString(stringId, aPhrase.arg);
                }
                // At most one trailing period is removed, and only when the phrase asks for it.
                // For example, "Done." with noDot set becomes "Done", while "Done", or any text
                // with noDot false, is left unchanged.
                if (result.endsWith(".") && aPhrase.noDot) {
                    result = result.substring(0, result.length() - 1);
                }
            } else {
                // The constant name in the log identifies which enum entry lacks a resource; the
                // result stays "".
                Log.e(LOG_TAG, "no translation for KAPI string " + ids[aPhrase.id].name());
            }
        } else {
            // Ids past the last constant, such as 143, are logged by number because no constant
            // exists to name.
            Log.e(LOG_TAG, "no translation for KAPI string id " + aPhrase.id);
        }
        return result;
    }

    /**
     * Indexes values() directly with the phrase id, so the id must lie from 0 to 142 for a
     * constant to exist. It returns the enum name, not the localized text.
     */
    public static String getPhraseName(LoginDialog.TDPhrase aPhrase) {
        return TDPhraseID.values()[aPhrase.id].name();
    }
}
