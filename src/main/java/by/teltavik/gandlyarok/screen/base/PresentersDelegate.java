package by.teltavik.gandlyarok.screen.base;

import android.os.Bundle;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The presenters of one screen (NewBaseActivity, BaseFragment), as Moxy's delegate keeps them:
 * created through the generated {@code <Screen>$$PresentersBinder} classes of the screen's class
 * and its superclasses, kept under a tag that the saved state carries so a recreated screen gets
 * the same presenters, and destroyed only when the screen really ends.
 */
final class PresentersDelegate {

    private static final String KEY_TAG = PresentersDelegate.class.getName() + ".tag";

    /** Presenters of the screens alive in this process, by tag. */
    private static final Map<String, List<MvpPresenter>> STORE = new HashMap<>();

    private final MvpView target;
    private String tag;
    private List<MvpPresenter> presenters = new ArrayList<>();

    PresentersDelegate(MvpView target) {
        this.target = target;
    }

    /**
     * Binds the screen's presenter fields: the kept presenters after a recreation, else new ones
     * from the screen's @ProvidePresenter methods (the injected providers must be set by then).
     */
    @SuppressWarnings("unchecked")
    void onCreate(Bundle savedInstanceState) {
        tag = savedInstanceState != null ? savedInstanceState.getString(KEY_TAG) : null;
        List<MvpPresenter> kept = tag != null ? STORE.get(tag) : null;
        if (tag == null || kept == null) {
            tag = target.getClass().getName() + "$" + UUID.randomUUID();
        }

        List<MvpPresenter> list = new ArrayList<>();
        for (PresenterBinder binder : findBinders(target.getClass())) {
            for (Object o : binder.getPresenterFields()) {
                PresenterField field = (PresenterField) o;
                MvpPresenter presenter = kept != null && list.size() < kept.size()
                        ? kept.get(list.size())
                        : field.providePresenter(target);
                field.bind(target, presenter);
                list.add(presenter);
            }
        }
        presenters = list;
        STORE.put(tag, presenters);
    }

    @SuppressWarnings("unchecked")
    void onAttach() {
        for (MvpPresenter presenter : presenters) {
            presenter.attachView(target);
        }
    }

    @SuppressWarnings("unchecked")
    void onDetach() {
        for (MvpPresenter presenter : presenters) {
            presenter.detachView(target);
        }
    }

    void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_TAG, tag);
    }

    /**
     * The screen ends for good: its presenters are destroyed and forgotten.
     */
    void onDestroy() {
        STORE.remove(tag);
        for (MvpPresenter presenter : presenters) {
            presenter.onDestroy();
        }
        presenters = new ArrayList<>();
    }

    /**
     * The generated binder of each class from the screen's own class up, superclass ones last.
     */
    private static List<PresenterBinder> findBinders(Class<?> type) {
        List<PresenterBinder> binders = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                binders.add((PresenterBinder) Class
                        .forName(c.getName() + "$$PresentersBinder", true, c.getClassLoader())
                        .getDeclaredConstructor().newInstance());
            } catch (ClassNotFoundException ignored) {
                // this class has no @InjectPresenter fields
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return binders;
    }
}
