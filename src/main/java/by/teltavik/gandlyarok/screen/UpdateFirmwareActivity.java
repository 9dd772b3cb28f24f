/*
 * Shows the firmware update screen, with an UpdateFirmwareFragment in R.id.container, and turns a
 * network response into firmware data for that fragment. When a response arrives and requestFlag
 * is set, the first file item is checked: the lowercase hex SHA-256 of its Base64-decoded content
 * must equal the item's hash string. The first zip entry is then read into memory, stored in the
 * fragment's firmware helper, and loading starts. Any missing file, hash mismatch, empty archive
 * or exception shows the firmware error dialog. Dialog callbacks retry the connection, disconnect,
 * finish, or open UpdateMposActivity once the firmware step is done.
 */
package by.teltavik.gandlyarok.screen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import androidx.fragment.app.Fragment;

import by.teltavik.gandlyarok.ICancelAction;
import by.teltavik.gandlyarok.IDialogAction;
import by.teltavik.gandlyarok.R;
import by.teltavik.gandlyarok.dialog.MessageDialog;
import by.teltavik.gandlyarok.fragments.UpdateFirmwareFragment;
import by.teltavik.gandlyarok.net.api.model.FileItem;
import by.teltavik.gandlyarok.net.api.model.MCA;
import by.teltavik.gandlyarok.screen.base.BaseActivity;
import by.teltavik.transfer.TransferService;
import by.teltavik.transfer.bluetooth.BluetoothController;
import by.teltavik.utils.L;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UpdateFirmwareActivity extends BaseActivity implements ICancelAction {

    /**
     * Gates firmware handling in onResponse. It starts false, so responses that arrive before
     * setRequestFlag(true) get only the base class handling.
     */
    private boolean requestFlag = false;

    public static Intent newIntent(Context context) {
        return new Intent(context, UpdateFirmwareActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Later lookups find the fragment by R.id.container, so this layout must provide that
        // container.
        onCreate(savedInstanceState, R.layout.a_update_firmware);

        setTitle(getResources().getString(R.string.settings_firmware_title));
    }

    @Override
    protected void onStart() {
        super.onStart();
        L.d("GDV onStart");
    }
    @Override
    protected void onResume() {
        super.onResume();
        L.d("GDV onResume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        L.d("GDV onDestroy");
    }

    @Override
    protected void onStop() {
        super.onStop();
        L.d("GDV onStop");
    }

    @Override
    protected void onPause() {
        super.onPause();
        L.d("GDV onPause");
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.d(L.trace());
        L.d("GDV onActivityResult");

        // Results are forwarded only when the container holds an UpdateFirmwareFragment; in any
        // other case they stop at the base class.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof UpdateFirmwareFragment) {
            ((UpdateFirmwareFragment)fragment).activityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onOk(int actionId) {
        switch (actionId) {
            case IDialogAction.NO_ACTION_ID:
                finish();
                break;
            case IDialogAction.MPOS_CONNECT_FAIL:
                try {
                    // A null fragment or a fragment of another type throws here. The catch logs it
                    // and closes the screen instead of retrying.
                    UpdateFirmwareFragment updateFirmwareFragment = (UpdateFirmwareFragment) getSupportFragmentManager().findFragmentById(R.id.container);
                    updateFirmwareFragment.startConnect();
                } catch (Exception e) {
                    L.e(e);

                    finish();
                }

                break;

            // The mPOS script update screen is started before this one finishes, so firmware and
            // script updates run in sequence.
            case IDialogAction.UPDATE_FIRMWARE_FINISH:
                startActivity(UpdateMposActivity.newIntent(getApplicationContext()));
                finish();
                break;
            case IDialogAction.UPDATE_POS_SCRIPT_FINISH:
                finish();
                break;
            default:
                // Ids not handled here fall through to BaseActivity.
                super.onOk(actionId);
        }
    }

    @Override
    public void onCancel(int actionId) {
        L.d("action id = " + actionId);
        // Only MPOS_CONNECT_FAIL acts on cancel, disconnecting Bluetooth before finishing. Any
        // other id is only logged.
        switch (actionId) {
            case IDialogAction.MPOS_CONNECT_FAIL:
                BluetoothController.disconnect(TransferService.class, this);
                finish();
                break;
        }
    }

    @Override
    public void onError(String errorCode) {
        super.onError(errorCode);
        L.d("Error networ responce in UpdateFirmwareActivity");
        MessageDialog.showNewInstance(this, getString(R.string.error_network_script));
    }

    public void setRequestFlag(boolean requestFlag) {
        this.requestFlag = requestFlag;
    }

    @Override
    public void onResponse(byte[] response) {
        super.onResponse(response);
        L.d("onResponse in UpdateFirmwareActivity");
        // super.onResponse runs on every response; the flag controls only the firmware processing
        // below.
        if (!requestFlag) return;

        MCA mca = socketManager.toMCA(response);
        // Each level is checked, including an empty list, so the get(0) below cannot fail on a
        // missing or empty file list.
        if (   mca.getMcaSvcRs().getMcaFileTransferRs() == null
            || mca.getMcaSvcRs().getMcaFileTransferRs().getFileList() == null
            || mca.getMcaSvcRs().getMcaFileTransferRs().getFileList().getFileItem() == null
            || mca.getMcaSvcRs().getMcaFileTransferRs().getFileList().getFileItem().isEmpty()
        ) {
            L.d("No firmware file");
            MessageDialog.showNewInstance(this, getString(R.string.error_network_firmware));
            return;
        }
        //todo multyFiles
        FileItem fileItem = mca.getMcaSvcRs().getMcaFileTransferRs().getFileList().getFileItem().get(0);

        ZipInputStream zis = null;
        try {
            String hashValue = fileItem.getContent();
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // The digest covers the decoded bytes, not the Base64 text.
            byte[] digest = md.digest(Base64.decode(hashValue, Base64.DEFAULT));

            StringBuilder sb = new StringBuilder(2 * digest.length);
            for (byte b : digest) {
                // Masking with 0xff gives each byte two lowercase hex digits, for example -85
                // becomes 171 and then "ab", so a SHA-256 digest yields 64 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            // The comparison is exact and case-sensitive. A null hash object throws here and ends
            // in the catch below.
            if(!fileItem.getHash().getHashDataContent().equals(sb.toString())) {
                L.d("firmware hass error");
                MessageDialog.showNewInstance(this, getString(R.string.error_network_firmware));
                return;
            }

            byte[] firmwareZip = Base64.decode(fileItem.getContent(), Base64.DEFAULT);
            //Зачем нам zip-файл? нам только прошивка
            zis = new ZipInputStream(new ByteArrayInputStream(firmwareZip));
            // Only the first entry is read; any later entries in the archive are ignored.
            ZipEntry zipEntry = zis.getNextEntry();
            if (zipEntry == null) {
                zis.close();
                MessageDialog.showNewInstance(this, getString(R.string.error_network_firmware));
                return;
            }
            String firmwareFileName = zipEntry.getName();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            byte[] buffer = new byte[4096];
            int bytesRead = 0;
            // read returns -1 at the end of the current entry, so this loop copies exactly one
            // entry.
            while ((bytesRead = zis.read(buffer)) != -1) {
                baos.write(buffer, 0, bytesRead);
            }

            byte[] firmwareData = baos.toByteArray();
            baos.close();
            zis.closeEntry();

            // The firmware is stored in the helper before startLoadFirmware is called.
            UpdateFirmwareFragment updateFirmwareFragment = (UpdateFirmwareFragment)getSupportFragmentManager().findFragmentById(R.id.container);
            updateFirmwareFragment.getFirmwareHelper().setFirmware(firmwareData);
            updateFirmwareFragment.startLoadFirmware();

        } catch (Exception e) {
            // Any exception lands here and shows the same dialog as a hash mismatch, for example
            // invalid Base64 (IllegalArgumentException), zip IOException, or a null field.
            L.d("firmware hash error exception");
            MessageDialog.showNewInstance(this, getString(R.string.error_network_firmware));
        } finally {
            // The stream is closed on every path once it has been opened. Errors on close are
            // ignored.
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException ignored) {
                }
            }
        }


    }
}
