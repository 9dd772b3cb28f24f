/*
 * Start screen activity that hosts fragments in R.id.container and hands its navigation, dialog
 * and authentication events to a StartPresenter. Dagger fills presenterProvider through
 * injectComponent, and providesPresenter draws on it when Moxy asks for a presenter. An
 * OperationInfoInput may arrive as a JSON string extra or as the intent's data URI. It is parsed
 * on creation and again on each resume, then handed to the presenter when a fragment asks for the
 * next step. Results from child activities and from the presenter's flow are returned to the
 * caller, and the activity then finishes.
 */
package by.teltavik.gandlyarok.screen.start;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import by.teltavik.gandlyarok.ICancelAction;
import by.teltavik.gandlyarok.IDialogAction;
import by.teltavik.gandlyarok.R;
import by.teltavik.gandlyarok.di.Injector;
import by.teltavik.gandlyarok.dialog.AskDialog;
import by.teltavik.gandlyarok.dialog.MessageDialog;
import by.teltavik.gandlyarok.domain.OperationInfoInput;
import by.teltavik.gandlyarok.net.api.model.MCA;
import by.teltavik.gandlyarok.screen.base.NewBaseActivity;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.ProvidePresenter;

import java.util.Objects;

import javax.inject.Inject;
import javax.inject.Provider;

public class StartActivity extends NewBaseActivity
        implements StartView, ICancelAction {

    /**
     * Key shared by the factory methods, the parsing in onCreate and onResume, and the fallback in
     * next.
     */
    private static final String INTENT_OPERATION_INFO = "INTENT_OPERATION_INFO";

    @InjectPresenter
    StartPresenter presenter;

    @Inject Provider<StartPresenter> presenterProvider;

    // Получить presenter для текущего view
    @ProvidePresenter
    StartPresenter providesPresenter() {
        // Each call takes a presenter from the injected Provider, so presenterProvider must
        // already be filled by injectComponent when Moxy asks.
        return presenterProvider.get();
    }



    private OperationInfoInput operationInfoInput;

    /**
     * With FLAG_ACTIVITY_CLEAR_TOP, activities above an existing StartActivity in the task are
     * closed rather than a new copy being stacked on top.
     */
    public static Intent newIntentWithClearTop(Context context) {
        Intent intent = new Intent(context, StartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static Intent newIntentWithClearTop(Context context, OperationInfoInput operationInfoInput) {
        Intent intent = new Intent(context, StartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The object is stored under the same key; next reads it back with getSerializableExtra
        // when the string parsing left nothing.
        intent.putExtra(INTENT_OPERATION_INFO, operationInfoInput);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreate(R.layout.activity_start);

        // The socket is set up on every creation, including recreation, while firstOnCreate runs
        // only when there is no saved state, that is on the first start.
        presenter.setUpSocket();
        if(savedInstanceState == null){
            presenter.firstOnCreate();
        }

        // A JSON string extra takes precedence over the data URI; any parse failure, including the
        // NullPointerException from requireNonNull, is shown as a toast and leaves
        // operationInfoInput unchanged.
        if(getIntent().getStringExtra(INTENT_OPERATION_INFO) != null
                || getIntent().getData() != null){
            try {
            if (getIntent().getStringExtra(INTENT_OPERATION_INFO) != null){
                    operationInfoInput = OperationInfoInput.createFromJson(getIntent().getStringExtra(INTENT_OPERATION_INFO));
                } else {
                    operationInfoInput = new OperationInfoInput(Objects.requireNonNull(getIntent().getData()));
                }
            } catch (Exception e){
                showToast(e.getLocalizedMessage());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the onCreate parsing so the field follows the current intent each time the
        // screen comes back to the foreground.
        if(getIntent().getStringExtra(INTENT_OPERATION_INFO) != null
                || getIntent().getData() != null){
            try {
                if (getIntent().getStringExtra(INTENT_OPERATION_INFO) != null){
                    operationInfoInput = OperationInfoInput.createFromJson(getIntent().getStringExtra(INTENT_OPERATION_INFO));
                } else {
                    operationInfoInput = new OperationInfoInput(Objects.requireNonNull(getIntent().getData()));
                }
            } catch (Exception e){
                showToast(e.getLocalizedMessage());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever a child activity returns, for any request code, is passed on unchanged as this
        // activity's own result before it closes.
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void hideApp() {
        // Passing true moves the whole task to the background even when this activity is not its
        // root; nothing is finished.
        moveTaskToBack(true);
    }

    @Override
    public void showActivityForResult(Intent intent, int request) {
        startActivityForResult(intent, request);
    }

    @Override
    protected void injectComponent() {
        Injector.getInstance().plusStartComponent().inject(this);
    }



    /**
     * Title changes requested for this screen are ignored.
     */
    @Override
    public void setTitle(int titleId) {
        // do nothing
    }

    @Override
    public void setTitle(CharSequence title) {
        // do nothing

    }

    @Override
    public void sendMCA(MCA mca, boolean isBackground) {
        presenter.sendMCA(mca, isBackground);
    }

    @Override
    public void authentication() {
        presenter.authentication();
    }

    @Override
    public void back(Fragment fromFragment) {
        // The current progress state goes along so the presenter can take it into account when
        // handling back.
        presenter.back(isProgress(), fromFragment, getSupportFragmentManager());
    }

    @Override
    public void next(Fragment fromFragment) {
        // Fallback when neither onCreate nor onResume produced a value: the extra is read as a
        // serialized object, the way newIntentWithClearTop(Context, OperationInfoInput) stores it;
        // if it is absent or of another type, the presenter receives null.
        if(operationInfoInput==null){
            Object extra = getIntent().getSerializableExtra(INTENT_OPERATION_INFO);
            if (extra instanceof OperationInfoInput) {
                operationInfoInput = (OperationInfoInput) extra;
            }
        }
        presenter.next(isProgress(), fromFragment, operationInfoInput);
    }

    @Override
    public void returnResult(Intent intent) {
        setResult(RESULT_OK, intent);
        setIntent(null);
        finish();
    }

    @Override
    public void showDialog(String message) {
        MessageDialog.showNewInstance(this, message);
    }

    @Override
    public void showAskDialog(String message, int dialogId) {
        AskDialog.showNewInstance(this, message, IDialogAction.CERTIFICATE_RENEWAL);

    }

    @Override
    public void showDialog(String message, int dialogId, boolean backAfter) {
        MessageDialog.showNewInstance(this, message, dialogId, backAfter);
    }

    /**
     * superBack and superOnOk give the presenter the base activity's own handling, because calling
     * back or onOk here would route straight back into the presenter.
     */
    @Override
    public void superBack(Fragment fromFragment) {
        super.back(fromFragment);
    }

    @Override
    public void superOnOk(int dialogId) {
        super.onOk(dialogId);
    }

    @Override
    public void openProfileFragmentIfNeeded() {
        // Passes whichever fragment currently fills R.id.container, which is null if none has been
        // added.
        presenter.openProfileFragmentIfNeeded(getSupportFragmentManager()
                .findFragmentById(R.id.container));

    }

    @Override
    public void onCancel(int dialogId) {
        presenter.onCancel(dialogId);
    }

    @Override
    public void onOk(int dialogId) {
        // Dialog buttons are forwarded together with the fragment manager so the presenter can
        // change fragments in response.
        presenter.onOk(dialogId, getSupportFragmentManager());

    }
}
