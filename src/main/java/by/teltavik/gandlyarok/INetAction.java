package by.teltavik.gandlyarok;

import androidx.fragment.app.Fragment;

import by.teltavik.gandlyarok.model.TransactionAction;
import by.teltavik.gandlyarok.net.api.model.MCA;

/**
 * Для обеспечения сетевого взаимодействия фрагментов с {@link android.app.Activity}
 */
public interface INetAction {
    /**
     * Переход к следующему шагу авторизации
     */
    void authentication();

    /**
     * Переход к первому шагу карты сайта
     */
    void login();

    /**
     * Переход к предудущему шагу
     */
    void back(Fragment src);

    /**
     * Переход к следующему шагу
     */
    void next(Fragment src);

    /**
     * Fragments use these calls to drive the progress display, countdown timer and transaction
     * sending owned by their Activity.
     */
    void setProgressMessage(String message);

    void showProgress(boolean isShow);

    void cancelTimer();

    void startTimer(int time, String caption);

    void sendMCA(MCA mca, boolean isBackground);

    void mpos(TransactionAction ta);

    boolean isProgress();
}
