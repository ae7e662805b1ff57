/*
 * Shows a real-name verification form and sends the entered name and ID number, together with the
 * current user and game, to the SDK's ID-card check on a worker thread. open() inflates a new
 * layout on each call, stores it in a static field and returns it so WindowNavigator can display
 * it. When the result code is 1, the verification flag and age are copied into the shared
 * GlobalState user, the caller's callback receives true and the navigator goes back. Any other
 * code shows the server's data text.
 */
package aiqu.dialog2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.util.MResource;

import org.json.JSONException;
import org.json.JSONObject;

import aiqu.api.AppUtils;
import aiqu.api.SdkApi;
import aiqu.config.GlobalState;

public class RealNameWindow implements View.OnClickListener {
    private static RealNameWindow instance;
    /**
     * Static, so it only ever refers to the most recently opened layout; open() hands this
     * reference to callers.
     */
    private static LinearLayout window;

    private LayoutInflater inflater;

    private Context context;
    private EditText nameEdit;
    private EditText numberEdit;
    private HamePageMessage messageCallback;

    /**
     * Package-private, so other code goes through open(). The title bar is bound with this object
     * as its click handler, which sends back and close taps to onClick.
     */
    RealNameWindow(Context context,HamePageMessage messageCallback) {
        this.context = context;
        this.messageCallback=messageCallback;

        inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        window = (LinearLayout) inflater.inflate(MResource.getIdByName(this.context, "layout", "window_real"), null);
        AppUtils.bindTitleBar(this.context, window, "", this);
        initViews();
    }

    /**
     * Both branches end by constructing a new RealNameWindow whose constructor reassigns window,
     * so every call returns a freshly inflated layout.
     */
    public static LinearLayout open(Context context,HamePageMessage messageCallback) {
        if (window == null) {
            instance = new RealNameWindow(context,messageCallback);
        } else {
            instance = null;
            window = null;
            instance = new RealNameWindow(context,messageCallback);
        }
        return window;
    }


    private void initViews() {
        nameEdit=window.findViewById(MResource.getIdByName(context,"","name_et"));
        numberEdit=window.findViewById(MResource.getIdByName(context,"","number_et"));
        // The submit button gets its own listener that calls submit(), so onClick only has to deal
        // with the title bar ids.
        window.findViewById(MResource.getIdByName(context,"","sumbit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
       // doInBackground reads both EditTexts on the worker thread, and that is what the
       // WrongThread suppression covers; the request keys are i, r, id and g.
       new AsyncTask<Void,Void, ResultCode>(){
           @SuppressLint("WrongThread")
           @Override
           protected ResultCode doInBackground(Void... voids) {
               JSONObject jsonObject = new JSONObject();
               try {
                   jsonObject.put("i",GlobalState.userInfo.username);
                   jsonObject.put("r",nameEdit.getText().toString());
                   jsonObject.put("id",numberEdit.getText().toString());
                   jsonObject.put("g",GlobalState.gameId);
               } catch (JSONException e) {
                   e.printStackTrace();
               }  return SdkApi.getInstance(context).checkIdCard(jsonObject.toString());
           }

           @Override
           protected void onPostExecute(ResultCode resultCode) {
               super.onPostExecute(resultCode);
               // Code 1 counts as success: isRz and age on the shared user are updated first, then
               // the callback runs and the window steps back.
               if (resultCode.code==1){
                   GlobalState.userInfo.isRz=resultCode.isRz;
                   GlobalState.userInfo.age=resultCode.age;
                   messageCallback.sendMessage(true);
                   WindowNavigator.back();
                   Toast.makeText(context,"",Toast.LENGTH_SHORT).show();
               }else {
                   Toast.makeText(context,""+resultCode.data,Toast.LENGTH_SHORT).show();
               }
           }
       }.execute();
    }

    @Override
    public void onClick(View v) {
        // Back and close are two separate checks, and each resolves its id by name on every click.
        if (v.getId() == MResource.getIdByName(context, "", "back")) {
            WindowNavigator.back();
        }
        if (v.getId() == MResource.getIdByName(context, "", "close")) {
            WindowNavigator.close();
        }
    }
}
