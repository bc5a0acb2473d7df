/*
 * Starts a scene transition on the first pre-draw pass of its scene root and undoes the setup if
 * the root is detached first. Both callbacks first unregister this listener from the root and
 * remove the root from TransitionRegistry.pendingSceneRoots, so only one of them takes effect for
 * a given setup. onPreDraw registers the transition in the shared running-transitions map,
 * captures values, pairs start and end view values into two parallel lists, cancels conflicting
 * running animators in the same window, and then creates and runs animators. The detach path
 * instead resumes transitions already running on the root and clears this transition's captured
 * values.
 */
package unnamed;

import android.animation.Animator;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowId;

import java.util.ArrayList;

public final class TransitionPreDrawListener implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {

    /**
     * Both fields must be set before the listener is attached to sceneRoot; neither callback
     * checks them for null.
     */
    public SceneTransition transition;
    public ViewGroup sceneRoot;

    @Override
    public final boolean onPreDraw() {
        final SceneTransition transition = this.transition;
        final ViewGroup sceneRoot = this.sceneRoot;
        sceneRoot.getViewTreeObserver().removeOnPreDrawListener(this);
        sceneRoot.removeOnAttachStateChangeListener(this);
        // If the root is no longer pending, nothing is started. Returning true still lets the
        // frame draw.
        if (!TransitionRegistry.pendingSceneRoots.remove(sceneRoot)) {
            return true;
        }
        IndexedHashMap runningTransitions = TransitionRegistry.getRunningTransitions();
        ArrayList currentTransitions = (ArrayList) runningTransitions.get(sceneRoot);
        ArrayList previousTransitions = null;
        if (currentTransitions == null) {
            currentTransitions = new ArrayList();
            runningTransitions.put(sceneRoot, currentTransitions);
        } else if (currentTransitions.size() > 0) {
            // The snapshot is taken before the new transition is added, so only transitions that
            // were already running on this root get resumed below.
            previousTransitions = new ArrayList(currentTransitions);
        }
        currentTransitions.add(transition);
        transition.addListener(new TransitionEndListener(this, runningTransitions));
        // Values are captured before the earlier transitions are resumed.
        transition.captureValues(sceneRoot, false);
        if (previousTransitions != null) {
            int size = previousTransitions.size();
            for (int index = 0; index < size; index++) {
                ((SceneTransition) previousTransitions.get(index)).resume(sceneRoot);
            }
        }
        transition.startValuesList = new ArrayList();
        transition.endValuesList = new ArrayList();
        TransitionValuesMaps startValues = transition.startValues;
        TransitionValuesMaps endValues = transition.endValues;
        // Matching works on copies so that removing matched views never changes the transition's
        // own captured maps. Whatever remains in these copies afterwards counts as unmatched.
        IndexedMap unmatchedStart = new IndexedHashMap((IndexedHashMap) startValues.viewValues);
        IndexedMap unmatchedEnd = new IndexedHashMap((IndexedHashMap) endValues.viewValues);
        int i = 0;
        while (true) {
            // Each matchOrder entry picks a strategy: 1 by view instance, 2 by name, 3 by view id,
            // 4 by item id. Other values are skipped. Order matters, because a view paired by an
            // earlier strategy has left the unmatched maps, so later strategies find no values for
            // it and skip it.
            int[] matchOrder = transition.matchOrder;
            if (i >= matchOrder.length) {
                break;
            }
            int match = matchOrder[i];
            if (match == 1) {
                // Match by view instance
                for (int index = unmatchedStart.size - 1; index >= 0; index--) {
                    View view = (View) unmatchedStart.keyAt(index);
                    if (view != null && transition.isValidTarget(view)) {
                        TransitionValues endValue = (TransitionValues) unmatchedEnd.remove(view);
                        if (endValue != null && transition.isValidTarget(endValue.view)) {
                            TransitionValues startValue = (TransitionValues) unmatchedStart.removeAt(index);
                            transition.startValuesList.add(startValue);
                            transition.endValuesList.add(endValue);
                        }
                    }
                }
            } else if (match == 2) {
                // Match by name
                IndexedMap startNames = (IndexedHashMap) startValues.nameValues;
                IndexedMap endNames = (IndexedHashMap) endValues.nameValues;
                int count = startNames.size;
                for (int index = 0; index < count; index++) {
                    View startView = (View) startNames.valueAt(index);
                    if (startView != null && transition.isValidTarget(startView)) {
                        View endView = (View) endNames.get(startNames.keyAt(index));
                        if (endView != null && transition.isValidTarget(endView)) {
                            // A pair is recorded only when both views still have unmatched values,
                            // and both are then removed so that no view is paired twice.
                            TransitionValues startValue = (TransitionValues) unmatchedStart.get(startView);
                            TransitionValues endValue = (TransitionValues) unmatchedEnd.get(endView);
                            if (startValue != null && endValue != null) {
                                transition.startValuesList.add(startValue);
                                transition.endValuesList.add(endValue);
                                unmatchedStart.remove(startView);
                                unmatchedEnd.remove(endView);
                            }
                        }
                    }
                }
            } else if (match != 3) {
                if (match == 4) {
                    // Match by item id
                    LongSparseMap startItems = (LongSparseMap) startValues.itemIdValues;
                    LongSparseMap endItems = (LongSparseMap) endValues.itemIdValues;
                    int count = startItems.size();
                    for (int index = 0; index < count; index++) {
                        View startView = (View) startItems.valueAt(index);
                        if (startView != null && transition.isValidTarget(startView)) {
                            View endView = (View) endItems.get(startItems.keyAt(index));
                            if (endView != null && transition.isValidTarget(endView)) {
                                TransitionValues startValue = (TransitionValues) unmatchedStart.get(startView);
                                TransitionValues endValue = (TransitionValues) unmatchedEnd.get(endView);
                                if (startValue != null && endValue != null) {
                                    transition.startValuesList.add(startValue);
                                    transition.endValuesList.add(endValue);
                                    unmatchedStart.remove(startView);
                                    unmatchedEnd.remove(endView);
                                }
                            }
                        }
                    }
                }
            } else {
                // Match by view id
                SparseArray startIds = (SparseArray) startValues.idValues;
                SparseArray endIds = (SparseArray) endValues.idValues;
                int size = startIds.size();
                for (int index = 0; index < size; index++) {
                    View startView = (View) startIds.valueAt(index);
                    if (startView != null && transition.isValidTarget(startView)) {
                        View endView = (View) endIds.get(startIds.keyAt(index));
                        if (endView != null && transition.isValidTarget(endView)) {
                            TransitionValues startValue = (TransitionValues) unmatchedStart.get(startView);
                            TransitionValues endValue = (TransitionValues) unmatchedEnd.get(endView);
                            if (startValue != null && endValue != null) {
                                transition.startValuesList.add(startValue);
                                transition.endValuesList.add(endValue);
                                unmatchedStart.remove(startView);
                                unmatchedEnd.remove(endView);
                            }
                        }
                    }
                }
            }
            i++;
        }
        // Views left over on either side are paired with null, which keeps index k of
        // startValuesList aligned with index k of endValuesList. For example, a leftover start
        // view A and end view B add the pairs (A, null) and (null, B).
        for (int index = 0; index < unmatchedStart.size; index++) {
            TransitionValues values = (TransitionValues) unmatchedStart.valueAt(index);
            if (transition.isValidTarget(values.view)) {
                transition.startValuesList.add(values);
                transition.endValuesList.add(null);
            }
        }
        for (int index = 0; index < unmatchedEnd.size; index++) {
            TransitionValues values = (TransitionValues) unmatchedEnd.valueAt(index);
            if (transition.isValidTarget(values.view)) {
                transition.endValuesList.add(values);
                transition.startValuesList.add(null);
            }
        }
        // Scans from the end because removing an animator from this map can shift later indices.
        IndexedMap runningAnimators = SceneTransition.getRunningAnimators();
        int animatorCount = runningAnimators.size;
        WindowId windowId = sceneRoot.getWindowId();
        for (int index = animatorCount - 1; index >= 0; index--) {
            Animator animator = (Animator) runningAnimators.keyAt(index);
            if (animator != null) {
                AnimationInfo info = (AnimationInfo) runningAnimators.get(animator);
                if (info != null) {
                    SceneTransition oldTransition = info.transition;
                    View view = info.view;
                    // Only animators in the same window as this scene root are considered.
                    if (view != null && windowId.equals(info.windowId)) {
                        TransitionValues oldValues = info.values;
                        TransitionValues startValue = transition.getTransitionValues(view, true);
                        TransitionValues endValue = transition.getMatchedTransitionValues(view, true);
                        // When neither lookup finds values for the view, the end value falls back
                        // to the raw captured end map.
                        if (startValue == null && endValue == null) {
                            endValue = (TransitionValues) ((IndexedHashMap) transition.endValues.viewValues).get(view);
                        }
                        // An older animator is stopped only if this transition has values for its
                        // view and the older transition reports that a change from its own values
                        // to the new end value is needed. A running or started animator is
                        // cancelled; one that has not started is simply dropped from the map.
                        if ((startValue != null || endValue != null) && oldTransition.isTransitionRequired(oldValues, endValue)) {
                            oldTransition.getRootTransition();
                            if (animator.isRunning() || animator.isStarted()) {
                                animator.cancel();
                            } else {
                                runningAnimators.remove(animator);
                            }
                        }
                    }
                }
            }
        }
        // Animators are built from the parallel start and end lists just filled, and only then
        // run.
        transition.createAnimators(sceneRoot, transition.startValues, transition.endValues, transition.startValuesList, transition.endValuesList);
        transition.runAnimators();
        return true;
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        // Performs the same unregistering as onPreDraw, so a later draw cannot start this
        // transition.
        ViewGroup sceneRoot = this.sceneRoot;
        sceneRoot.getViewTreeObserver().removeOnPreDrawListener(this);
        sceneRoot.removeOnAttachStateChangeListener(this);
        TransitionRegistry.pendingSceneRoots.remove(sceneRoot);
        ArrayList transitions = (ArrayList) TransitionRegistry.getRunningTransitions().get(sceneRoot);
        // Transitions that were already running on this root are resumed, and this transition's
        // captured values are cleared with the true flag.
        if (transitions != null && transitions.size() > 0) {
            int size = transitions.size();
            for (int index = 0; index < size; index++) {
                ((SceneTransition) transitions.get(index)).resume(sceneRoot);
            }
        }
        this.transition.clearValues(true);
    }
}
