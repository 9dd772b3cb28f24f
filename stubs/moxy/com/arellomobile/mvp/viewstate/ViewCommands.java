/* Stand-in for Moxy 1.x: the queue of a view state's commands, ruled by each command's strategy. */
package com.arellomobile.mvp.viewstate;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.StateStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * reapply here takes only the view and replays every queued command, whereas Moxy's reapply also
 * takes the set of commands that view already received and skips those.
 */
public class ViewCommands<View extends MvpView> {
    private final List<ViewCommand<View>> state = new ArrayList<>();
    private final Map<Class<? extends StateStrategy>, StateStrategy> strategies = new HashMap<>();

    public void beforeApply(ViewCommand<View> command) {
        strategy(command).beforeApply(state, command);
    }

    public void afterApply(ViewCommand<View> command) {
        strategy(command).afterApply(state, command);
    }

    /** Replays the queued commands on a newly attached view. */
    public void reapply(View view) {
        for (ViewCommand<View> command : new ArrayList<>(state)) {
            command.apply(view);
            afterApply(command);
        }
    }

    private StateStrategy strategy(ViewCommand<View> command) {
        StateStrategy strategy = strategies.get(command.getStrategyType());
        if (strategy == null) {
            try {
                strategy = command.getStrategyType().getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            strategies.put(command.getStrategyType(), strategy);
        }
        return strategy;
    }
}
