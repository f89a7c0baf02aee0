/*
 * Runs the add-vehicle-by-VIN screen. It hosts a VIN entry fragment and is also the Retrofit
 * callback for that fragment's requests. Successful replies are routed by the request URL text.
 * Audit-start replies carry either a task id, which starts a VinCountdownTimer, or a task state,
 * which handleCommandJson matches against the stored task id. Any other reply is parsed as a
 * vehicle array for handleVehicleArray. Rejected replies and failures hand the save button back to
 * the user, and the timer is cancelled and dropped on pause and on destroy.
 */
package app.squadron.ui;

import app.squadron.handlers.VinCountdownTimer;
import app.squadron.handlers.VinEntryFragment;
import app.squadron.util.DebugLog;
import app.squadron.util.AppUtils;
import app.squadron.analytics.AnalyticsLogger;
import app.squadron.analytics.RemoteCommandStatus;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.squadron.App;
import app.squadron.isuzu.R;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import okhttp3.ResponseBody;

public class ScreenVIN
  extends AppCompatActivity
  implements Callback<String>
{
  public FragmentManager fragmentManager;
  public VinEntryFragment vinFragment;
  /**
   * Created on the first task id and reused after that. It is set back to null when a task ends or
   * the screen pauses or is destroyed, so a later task id builds a new one.
   */
  public CountDownTimer timer = null;
  /**
   * Task id from the latest audit-start reply; state replies carrying any other id are ignored.
   */
  public String currentTaskId = null;

  /**
   * Only the first element is examined. Each early return leaves the screen open with the save
   * button usable again. Only a vehicle not marked authorized reaches the success screen, and this
   * activity then finishes.
   */
  public void handleVehicleArray(JSONArray array)
  {
    if (array.length() == 0)
    {
      DebugLog.log("empty manageJSONArray ", getClass());
      AppUtils.showAlert(this, getString(R.string.car_adding_car_not_found_title), getString(R.string.car_adding_car_not_found_text));
      this.vinFragment.enableSaveButton();
      return;
    }
    try
    {
      JSONObject jsonObject = array.getJSONObject(0);
      // Stored globally before the authorization checks, so it is set even when the vehicle is
      // rejected.
      App.vehicleId = jsonObject.getString("vehicleId");
      // Both fields must be present. This case is tested first so it does not fall through to the
      // generic authorized message below. Example: {authorized:true, error_code:1} shows the
      // organization alert, while {authorized:true, error_code:2} shows the authorized alert.
      if ((!jsonObject.isNull("authorized")) && (!jsonObject.isNull("error_code")) && (jsonObject.getBoolean("authorized")) && (jsonObject.getInt("error_code") == 1))
      {
        AppUtils.showAlert(this, getString(R.string.car_auth_belongs_to_organization_error_title), getString(R.string.car_auth_belongs_to_organization_error_text));
        this.vinFragment.enableSaveButton();
        return;
      }
      if (!jsonObject.isNull("authorized"))
      {
        boolean authorized = jsonObject.getBoolean("authorized");
        if (authorized)
        {
          AppUtils.showAlert(this, getString(R.string.car_auth_authorized_error_title), getString(R.string.car_auth_authorized_error_text));
          this.vinFragment.enableSaveButton();
          return;
        }
      }
      // Reached when authorized is absent or false.
      startActivity(new Intent(this, CarAddingVinSuccessScreen.class));
      finish();
    }
    catch (Exception e)
    {
      // A malformed element, such as one without vehicleId, is only printed, and the save button
      // is not re-enabled here.
      e.printStackTrace();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_adding_vin);
    // The header is inserted at index 0, so it sits above the layout's existing children.
    BlockHeader blockHeader = new BlockHeader(this);
    ((LinearLayout)findViewById(R.id.parentLayout)).addView(blockHeader, 0);
    blockHeader.setHeaderText(getString(R.string.car_adding_title));
    blockHeader.setBackButton(false);
    this.fragmentManager = getSupportFragmentManager();
    FragmentTransaction transaction = this.fragmentManager.beginTransaction();
    this.vinFragment = new VinEntryFragment();
    // vinFragment is assigned only here, and the callbacks below use it, so they rely on onCreate
    // having run.
    transaction.add(R.id.mainFrame, this.vinFragment);
    transaction.commit();
  }

  @Override
  public void onResponse(Call<String> call, Response<String> response)
  {
    DebugLog.log("response.code() " + response.code(), getClass());
    DebugLog.log("response.message() " + response.message(), getClass());
    DebugLog.log("response.raw() " + response.raw().toString(), getClass());
    DebugLog.log("response.body() " + response.body(), getClass());
    // A ResponseBody can be read only once, so its text is captured here and reused by the
    // ClientError check below.
    ResponseBody errorBody = response.errorBody();
    String errorText = null;
    if (errorBody != null)
    {
      try
      {
        errorText = errorBody.string();
        DebugLog.log("response.errorBody() " + errorText, getClass());
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    // OkHttp's Response text includes the request URL, so the contains checks below route by which
    // endpoint was called.
    String rawResponse = response.raw().toString();
    if (response.code() == 200 && response.body() != null)
    {
      if (rawResponse.contains("/audit/start"))
      {
        AnalyticsLogger.logEvent(RemoteCommandStatus.AUDIT_ADD_VEHICLE_VIN_CHECKED);
        try
        {
          JSONObject jsonObject = new JSONObject(response.body());
          // The same raw text is searched for "state", which separates a task-status reply from
          // the first reply that only hands out a task id.
          if (rawResponse.contains("state"))
          {
            handleCommandJson(jsonObject);
            return;
          }
          if (!jsonObject.isNull("taskId"))
          {
            this.currentTaskId = jsonObject.getString("taskId");
            DebugLog.log("restartTimer", getClass());
            // An existing timer is cancelled and started again rather than replaced, so only one
            // timer runs, for the latest task id.
            if (this.timer != null)
            {
              this.timer.cancel();
            }
            else
            {
              this.timer = new VinCountdownTimer(this, 300000L, 3000L);
            }
            this.timer.start();
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        // Audit replies never fall through to the vehicle-array parsing below.
        return;
      }
      try
      {
        // Any other successful endpoint is parsed as a JSON array. A body that is not an array is
        // only printed, and the button is not re-enabled.
        handleVehicleArray(new JSONArray(response.body()));
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      return;
    }
    // Only non-200 or bodyless replies reach here. An audit error named ClientError gets its own
    // message; any other error body, or one that is not JSON, drops to the generic toast.
    if (errorText != null && rawResponse.contains("/audit/start"))
    {
      try
      {
        JSONObject errorJson = new JSONObject(errorText);
        if (!errorJson.isNull("name") && errorJson.getString("name").equals("ClientError"))
        {
          AppUtils.showToast(this, getString(R.string.audit_car_already_connected_error));
          if (this.vinFragment != null)
          {
            this.vinFragment.enableSaveButton();
          }
          return;
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    // Fallback for every failure not handled above; the fragment is null-checked before use.
    AppUtils.showToast(this, getString(R.string.server_side_error));
    if (this.vinFragment != null)
    {
      this.vinFragment.enableSaveButton();
    }
    DebugLog.log("error " + response.body(), getClass());
  }

  /**
   * Acts only when taskId and status are both present and taskId matches currentTaskId. Statuses
   * other than complete or failed leave the timer running and the screen open.
   */
  public void handleCommandJson(JSONObject jsonObject)
  {
    DebugLog.log("manageCommandJSON", getClass());
    if (!jsonObject.isNull("taskId") && !jsonObject.isNull("status"))
    {
      try
      {
        if (!jsonObject.getString("taskId").equals(this.currentTaskId))
        {
          return;
        }
        String status = jsonObject.getString("status");
        if (status.equals("complete") || status.equals("failed"))
        {
          DebugLog.log("end commandStatus", getClass());
          if (this.timer != null)
          {
            this.timer.cancel();
            this.timer = null;
          }
          if (status.equals("failed"))
          {
            AnalyticsLogger.logEvent(RemoteCommandStatus.AUDIT_ADD_VEHICLE_FAIL);
            AppUtils.showToast(this, getString(R.string.audit_start_error));
          }
          else
          {
            AnalyticsLogger.logEvent(RemoteCommandStatus.AUDIT_ADD_VEHICLE_SUCCESS);
            // On success, the VIN becomes the global note and the start time is recorded before
            // the screen closes.
            App.note = App.carVin;
            App.startTime = System.currentTimeMillis();
          }
          // Both terminal statuses close the screen after the timer has been stopped.
          finish();
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
    finish();
  }

  @Override
  public void onDestroy()
  {
    DebugLog.log("onDestroy", getClass());
    super.onDestroy();
    if (this.timer != null)
    {
      this.timer.cancel();
      this.timer = null;
    }
  }

  @Override
  public void onFailure(Call<String> call, Throwable throwable)
  {
    DebugLog.log("onFailure", getClass());
    // Network or conversion failure: the save button is given back, but no message is shown.
    this.vinFragment.enableSaveButton();
    throwable.printStackTrace();
  }

  @Override
  public void onPause()
  {
    DebugLog.log("onPause", getClass());
    super.onPause();
    // Nothing restarts the timer on resume; only a later task-id reply creates a fresh one.
    if (this.timer != null)
    {
      this.timer.cancel();
      this.timer = null;
    }
  }

  @Override
  public void onResume()
  {
    super.onResume();
    AnalyticsLogger.logScreen("CarAddingVin", getClass().getSimpleName());
  }
}
