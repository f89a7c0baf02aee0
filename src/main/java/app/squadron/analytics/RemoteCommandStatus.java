/*
 * Names the outcome and step events for remote vehicle commands (engine, heater, diagnostics,
 * wake-up, calibration, lock and unlock) and for the add-vehicle, audit, form and subscription
 * flows. Each constant carries one fixed event string in its public final code field, and that
 * string is the only data it holds. The enum has no lookup from a code back to a constant. The
 * order of the constants sets ordinal() and the order of values(), so inserting one mid-list
 * shifts every later ordinal.
 */
package app.squadron.analytics;

public enum RemoteCommandStatus {

    /**
     * These account-entry events have a single code each, with no split into success and failure.
     */
    SIGN_IN("sq_sign_in"),
    LOGIN("sq_login"),
    DEMO("sq_demo"),

    /**
     * Engine start lists three generic outcomes with sq_ codes, then detailed failure reasons
     * whose codes begin with sg_. Both prefixes are stored in code exactly as written.
     */
    ENGINE_START_SUCCESS("sq_run_engine_success"),
    ENGINE_START_ERROR("sq_run_engine_error"),
    ENGINE_START_FAILURE("sq_run_engine_fail"),
    ENGINE_START_FAILURE_NOT_CONFIGURED("sg_run_engine_fail_not_configured"),
    ENGINE_START_FAILURE_NOT_AUTHORIZED("sg_run_engine_fail_not_authorized"),
    ENGINE_START_FAILURE_IGNITION_IS_ON("sg_run_engine_fail_ignition_is_on"),
    ENGINE_START_FAILURE_IGNITION_ON_ERROR("sg_run_engine_fail_ignition_on_error"),
    ENGINE_START_FAILURE_NOT_IN_PARK("sg_run_engine_fail_not_in_park"),
    ENGINE_START_FAILURE_ENGINE_NOT_STARTED("sg_run_engine_fail_engine_not_started"),
    ENGINE_START_FAILURE_STARTER_ENGAGE_ERROR("sg_run_engine_fail_starter_engage_error"),
    ENGINE_START_FAILURE_ESM_COMM("sg_run_engine_fail_esm_comm"),
    /**
     * TIMEOUT1 and TIMEOUT2 are separate constants, and only their codes tell them apart.
     */
    ENGINE_START_FAILURE_TIMEOUT1("sg_run_engine_fail_timeout1"),
    ENGINE_START_FAILURE_NOT_SUPPORTED("sg_run_engine_fail_not_supported"),
    ENGINE_START_FAILURE_VEHICLE_NOT_FOUND("sg_run_engine_fail_vehicle_not_found"),
    ENGINE_START_FAILURE_BLOCKABLE_COMMAND("sg_run_engine_fail_blockable_command"),
    ENGINE_START_FAILURE_TIMEOUT2("sg_run_engine_fail_timeout2"),
    ENGINE_START_FAILURE_UNKNOWN("sg_run_engine_fail_unknown"),

    /**
     * Engine stop follows the engine start layout. It has IGNITION_OFF and ENGINE_NOT_STOPPED in
     * place of the start side's ignition, park, starter and ESM_COMM reasons.
     */
    ENGINE_STOP_SUCCESS("sq_stop_engine_success"),
    ENGINE_STOP_ERROR("sq_stop_engine_error"),
    ENGINE_STOP_FAILURE("sq_stop_engine_fail"),
    ENGINE_STOP_FAILURE_NOT_CONFIGURED("sg_stop_engine_fail_not_configured"),
    ENGINE_STOP_FAILURE_NOT_AUTHORIZED("sg_stop_engine_fail_not_authorized"),
    ENGINE_STOP_FAILURE_IGNITION_OFF("sg_stop_engine_fail_ignition_off"),
    ENGINE_STOP_FAILURE_ENGINE_NOT_STOPPED("sg_stop_engine_fail_engine_not_stopped"),
    ENGINE_STOP_FAILURE_TIMEOUT1("sg_stop_engine_fail_timeout1"),
    ENGINE_STOP_FAILURE_NOT_SUPPORTED("sg_stop_engine_fail_not_supported"),
    ENGINE_STOP_FAILURE_VEHICLE_NOT_FOUND("sg_stop_engine_fail_vehicle_not_found"),
    ENGINE_STOP_FAILURE_BLOCKABLE_COMMAND("sg_stop_engine_fail_blockable_command"),
    ENGINE_STOP_FAILURE_TIMEOUT2("sg_stop_engine_fail_timeout2"),
    ENGINE_STOP_FAILURE_UNKNOWN("sg_stop_engine_fail_unknown"),

    /**
     * Unlike the engine groups, heater start has no BLOCKABLE_COMMAND or UNKNOWN reason.
     */
    HEATER_START_SUCCESS("sq_run_heater_success"),
    HEATER_START_ERROR("sq_run_heater_error"),
    HEATER_START_FAILURE("sq_run_heater_fail"),
    HEATER_START_FAILURE_NOT_CONFIGURED("sg_run_heater_fail_not_configured"),
    HEATER_START_FAILURE_NOT_AUTHORIZED("sg_run_heater_fail_not_authorized"),
    HEATER_START_FAILURE_IGNITION_IS_ON("sg_run_heater_fail_ignition_is_on"),
    HEATER_START_FAILURE_HEATER_IS_STARTED("sg_run_heater_fail_heater_is_started"),
    HEATER_START_FAILURE_HEATER_NOT_STARTED("sg_run_heater_fail_heater_not_started"),
    HEATER_START_FAILURE_FUEL_LOW("sg_run_heater_fail_fuel_low"),
    HEATER_START_FAILURE_BATTERY_LOW("sg_run_heater_fail_battery_low"),
    /**
     * The combined fuel-and-battery case has its own constant, separate from FUEL_LOW and
     * BATTERY_LOW.
     */
    HEATER_START_FAILURE_FUEL_AND_BATTERY_LOW("sg_run_heater_fail_fuel_and_battery_low"),
    HEATER_START_FAILURE_CAN_COM_ERROR("sg_run_heater_fail_can_com_error"),
    HEATER_START_FAILURE_TIMEOUT1("sg_run_heater_fail_timeout1"),
    HEATER_START_FAILURE_NOT_SUPPORTED("sg_run_heater_fail_not_supported"),
    HEATER_START_FAILURE_VEHICLE_NOT_FOUND("sg_run_heater_fail_vehicle_not_found"),
    HEATER_START_FAILURE_TIMEOUT2("sg_run_heater_fail_timeout2"),

    /**
     * Heater stop keeps the CAN_COM_ERROR reason from heater start but has no ignition, fuel or
     * battery reasons.
     */
    HEATER_STOP_SUCCESS("sq_stop_heater_success"),
    HEATER_STOP_ERROR("sq_stop_heater_error"),
    HEATER_STOP_FAILURE("sq_stop_heater_fail"),
    HEATER_STOP_FAILURE_NOT_CONFIGURED("sg_stop_heater_fail_not_configured"),
    HEATER_STOP_FAILURE_NOT_AUTHORIZED("sg_stop_heater_fail_not_authorized"),
    HEATER_STOP_FAILURE_HEATER_NOT_STOPPED("sg_stop_heater_fail_heater_not_stopped"),
    HEATER_STOP_FAILURE_CAN_COM_ERROR("sg_stop_heater_fail_can_com_error"),
    HEATER_STOP_FAILURE_TIMEOUT1("sg_stop_heater_fail_timeout1"),
    HEATER_STOP_FAILURE_NOT_SUPPORTED("sg_stop_heater_fail_not_supported"),
    HEATER_STOP_FAILURE_VEHICLE_NOT_FOUND("sg_stop_heater_fail_vehicle_not_found"),
    HEATER_STOP_FAILURE_TIMEOUT2("sg_stop_heater_fail_timeout2"),

    /**
     * Diagnostics fails when the ignition is off, whereas the engine and heater start groups fail
     * when it is on. It also adds TESTER_PRESENT and two response reasons.
     */
    DIAGNOSTICS_SUCCESS("sq_run_diagnostics_success"),
    DIAGNOSTICS_ERROR("sq_run_diagnostics_error"),
    DIAGNOSTICS_FAILURE("sq_run_diagnostics_fail"),
    DIAGNOSTICS_FAILURE_NOT_CONFIGURED("sg_run_diagnostics_fail_not_configured"),
    DIAGNOSTICS_FAILURE_NOT_AUTHORIZED("sg_run_diagnostics_fail_not_authorized"),
    DIAGNOSTICS_FAILURE_IGNITION_IS_OFF("sg_run_diagnostics_fail_ignition_is_off"),
    DIAGNOSTICS_FAILURE_TESTER_PRESENT("sg_run_diagnostics_fail_tester_present"),
    DIAGNOSTICS_FAILURE_NO_RESPONSE("sg_run_diagnostics_fail_no_response"),
    DIAGNOSTICS_FAILURE_WRONG_RESPONSE("sg_run_diagnostics_fail_wrong_response"),
    DIAGNOSTICS_FAILURE_TIMEOUT1("sg_run_diagnostics_fail_timeout1"),
    DIAGNOSTICS_FAILURE_NOT_SUPPORTED("sg_run_diagnostics_fail_not_supported"),
    DIAGNOSTICS_FAILURE_VEHICLE_NOT_FOUND("sg_run_diagnostics_fail_vehicle_not_found"),
    DIAGNOSTICS_FAILURE_TIMEOUT2("sg_run_diagnostics_fail_timeout2"),
    DIAGNOSTICS_FAILURE_UNKNOWN("sg_run_diagnostics_fail_unknown"),

    /**
     * Wake-up has only a success code and a failure code, with no error constant and no detailed
     * reasons.
     */
    WAKE_UP_SUCCESS("sq_wake_up_success"),
    WAKE_UP_FAILURE("sq_wake_up_failure"),

    /**
     * The generic calibration outcomes, including the unknown-error one, use sq_ codes. Their
     * detailed reasons split into an authorization step and an initial-config step, whose codes
     * begin with sg_authorization_command_fail and sg_initial_config_fail.
     */
    CALIBRATION_SUCCESS("sq_run_calibration_success"),
    CALIBRATION_FAILURE("sq_run_calibration_failure"),
    CALIBRATION_FAILURE_UNKNOWN_ERROR("sq_run_calibration_failure_unknown_error"),
    CALIBRATION_AUTH_FAILURE_DATA_WRITE_ERROR("sg_authorization_command_fail_data_write_error"),
    CALIBRATION_AUTH_FAILURE_TIMEOUT1("sg_authorization_command_fail_timeou1"),
    CALIBRATION_AUTH_FAILURE_NOT_SUPPORTED("sg_authorization_command_fail_not_supported"),
    CALIBRATION_AUTH_FAILURE_VEHICLE_NOT_FOUND("sg_authorization_command_fail_vehicle_not_found"),
    CALIBRATION_AUTH_FAILURE_TIMEOUT2("sg_authorization_command_fail_timeou2"),
    CALIBRATION_AUTH_FAILURE_UNKNOWN("sg_authorization_command_fail_unknown"),
    CALIBRATION_INITIAL_CONFIG_FAILURE_FIELD_VALUE("sg_initial_config_fail_wrong_field_value"),
    CALIBRATION_INITIAL_CONFIG_FAILURE_TIMEOUT1("sg_initial_config_fail_timeou1"),
    CALIBRATION_INITIAL_CONFIG_FAILURE_NOT_SUPPORTED("sg_initial_config_fail_not_supported"),
    CALIBRATION_INITIAL_CONFIG_FAILURE_VEHICLE_NOT_FOUND("sg_initial_config_fail_vehicle_not_found"),
    CALIBRATION_INITIAL_CONFIG_FAILURE_BLOCKABLE_COMMAND("sg_initial_config_fail_blockable_command"),
    CALIBRATION_INITIAL_CONFIG_FAILURE_TIMEOUT2("sg_initial_config_fail_timeout2"),
    CALIBRATION_INITIAL_CONFIG_FAILURE_UNKNOWN("sg_initial_config_fail_unknown"),

    /**
     * The add-vehicle flow runs from VIN entry and check through five numbered steps to a final
     * success or fail, and every code in it keeps the sq_ prefix.
     */
    ADD_VEHICLE_VIN("sq_add_vehicle_vin"),
    ADD_VEHICLE_VIN_CHECKED("sq_add_vehicle_vin_checked"),
    ADD_VEHICLE_STEP1("sq_add_vehicle_step1"),
    ADD_VEHICLE_STEP2("sq_add_vehicle_step2"),
    ADD_VEHICLE_STEP3("sq_add_vehicle_step3"),
    ADD_VEHICLE_STEP4("sq_add_vehicle_step4"),
    ADD_VEHICLE_STEP5("sq_add_vehicle_step5"),
    ADD_VEHICLE_SUCCESS("sq_add_vehicle_success"),
    ADD_VEHICLE_FAIL("sq_add_vehicle_fail"),

    /**
     * Audit add-vehicle repeats the VIN, checked, success and fail events without the numbered
     * steps, and each code gains an audit_ segment.
     */
    AUDIT_ADD_VEHICLE_VIN("sq_audit_add_vehicle_vin"),
    AUDIT_ADD_VEHICLE_VIN_CHECKED("sq_audit_add_vehicle_vin_checked"),
    AUDIT_ADD_VEHICLE_SUCCESS("sq_audit_add_vehicle_success"),
    AUDIT_ADD_VEHICLE_FAIL("sq_audit_add_vehicle_fail"),

    //JALVIRO
    JALVIRO_FORM("sq_jalviro_form"),
    JALVIRO_KBM("sq_jalviro_kbm"),
    JALVIRO_SENT("sq_jalviro_sent"),
    /**
     * The form event's code has no "_form" suffix, unlike the jalviro form.
     */
    OSAGO_FORM("sq_osago"),
    /**
     * After the three numbered fill steps come calculation, contracts and payment. The payment
     * constant's code ends in pay.
     */
    OSAGO_FILL_1("sq_osago_fill1"),
    OSAGO_FILL_2("sq_osago_fill2"),
    OSAGO_FILL_3("sq_osago_fill3"),
    OSAGO_CALCULATION("sq_osago_calculation"),
    OSAGO_CONTRACTS("sq_osago_contracts"),
    OSAGO_PAID("sq_osago_pay"),
    /**
     * Lock and unlock list their generic outcomes first and their detailed sg_ reasons in a
     * separate block below. The other command groups keep reasons next to their outcomes.
     */
    LOCK_SUCCESS("sq_lock_success"),
    LOCK_ERROR("sq_lock_error"),
    LOCK_FAILURE("sq_lock_fail"),

    UNLOCK_SUCCESS("sq_unlock_success"),
    UNLOCK_ERROR("sq_unlock_error"),
    UNLOCK_FAILURE("sq_unlock_fail"),

    LOCK_FAILURE_NOT_CONFIGURED("sg_lock_fail_not_configured"),
    LOCK_FAILURE_NOT_AUTHORIZED("sg_lock_fail_not_not_authorized"),
    LOCK_FAILURE_TIMEOUT1("sg_lock_fail_timeout1"),
    LOCK_FAILURE_NOT_SUPPORTED("sg_lock_fail_not_supported"),
    LOCK_FAILURE_VEHICLE_NOT_FOUND("sg_lock_fail_vehicle_not_found"),
    LOCK_FAILURE_BLOCKABLE_COMMAND("sg_lock_fail_blockable_command"),
    LOCK_FAILURE_TIMEOUT2("sg_lock_fail_timeout2"),
    /**
     * NO_SUPPORT is a separate reason from NOT_SUPPORTED, and its code names the vehicle driver.
     */
    LOCK_FAILURE_NO_SUPPORT("sg_lock_fail_no_support_in_vehicle_driver"),
    LOCK_FAILURE_VEHICLE_LOCK_ERROR("sg_lock_vehicle_lock_error"),
    LOCK_FAILURE_UNKNOWN("sg_lock_fail_unknown"),
    UNLOCK_FAILURE_NOT_CONFIGURED("sg_unlock_fail_not_configured"),
    UNLOCK_FAILURE_NOT_AUTHORIZED("sg_unlock_fail_not_authorized"),
    UNLOCK_FAILURE_TIMEOUT1("sg_unlock_fail_timeout1"),
    UNLOCK_FAILURE_NOT_SUPPORTED("sg_unlock_fail_not_supported"),
    UNLOCK_FAILURE_VEHICLE_NOT_FOUND("sg_unlock_fail_vehicle_not_found"),
    UNLOCK_FAILURE_BLOCKABLE_COMMAND("sg_unlock_fail_blockable_command"),
    UNLOCK_FAILURE_TIMEOUT2("sg_unlock_fail_timeout2"),
    UNLOCK_FAILURE_NO_SUPPORT("sg_unlock_fail_no_support_in_vehicle_driver"),
    UNLOCK_FAILURE_VEHICLE_UNLOCK_ERROR("sg_unlock_vehicle_unlock_error"),
    UNLOCK_FAILURE_UNKNOWN("sg_unlock_fail_unknown"),


    /**
     * Subscription events cover list, conditions and payment steps and then a final success or
     * fail. The semicolon after the last constant ends the list, so new constants go before it.
     */
    SUBSCRIPTIONS_LIST("sq_subscriptions_list"),
    SUBSCRIPTIONS_CONDITIONS("sq_subscriptions_conditions"),
    SUBSCRIPTIONS_PAYMENT("sq_subscriptions_payment"),
    SUBSCRIPTIONS_SUCCESS("sq_subscriptions_success"),
    SUBSCRIPTIONS_FAIL("sq_subscriptions_fail");

    final public String code;

    /**
     * Enum constructors are implicitly private, so the constants above are the only instances.
     * Each one stores its string argument as code.
     */
    RemoteCommandStatus(String cpde){
        this.code = cpde;
    }
}
