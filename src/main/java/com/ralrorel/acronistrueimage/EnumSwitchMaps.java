/*
 * Builds lookup tables that turn enum ordinals into small case numbers, one table each for
 * TaskResult, the engine-state values and the application-state values. A switch then branches on
 * the number instead of the ordinal, so its cases still work if constants are reordered. Entries
 * left unset stay 0 and match no numbered case.
 */
package com.ralrorel.acronistrueimage;

import com.ralrorel.observers.NativeApplicationObserver;
import com.ralrorel.observers.NativeEngineObserver;
import com.ralrorel.engine.control.TaskResult;

class EnumSwitchMaps {
    /**
     * Sized from values().length, so every constant has a slot; only SUCCESS (1) and SKIP (2) get
     * numbers, and any other result reads 0.
     */
    static final /* synthetic */ int[] $SwitchMap$com$ralrorel$tasks$TaskResult = new int[TaskResult.values().length];
    static final /* synthetic */ int[] $SwitchMap$com$ralrorel$observers$NativeEngineObserver$EngineState$Value;
    static final /* synthetic */ int[] $SwitchMap$com$ralrorel$observers$NativeApplicationObserver$ApplicationState$Value;

    static {
        // Each assignment sits in its own try, so a constant missing at runtime throws a
        // NoSuchFieldError that is swallowed; only that slot stays at 0 while the rest still fill.
        try {
            $SwitchMap$com$ralrorel$tasks$TaskResult[TaskResult.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$com$ralrorel$tasks$TaskResult[TaskResult.SKIP.ordinal()] = 2;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        // Five engine states get 1 to 5 in listed order; for example, Idle maps to 4 whatever its
        // ordinal is.
        $SwitchMap$com$ralrorel$observers$NativeEngineObserver$EngineState$Value = new int[NativeEngineObserver.EngineState.Value.values().length];
        try {
            $SwitchMap$com$ralrorel$observers$NativeEngineObserver$EngineState$Value[NativeEngineObserver.EngineState.Value.InitialSetup.ordinal()] = 1;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$com$ralrorel$observers$NativeEngineObserver$EngineState$Value[NativeEngineObserver.EngineState.Value.BackingUp.ordinal()] = 2;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$com$ralrorel$observers$NativeEngineObserver$EngineState$Value[NativeEngineObserver.EngineState.Value.Restoring.ordinal()] = 3;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$com$ralrorel$observers$NativeEngineObserver$EngineState$Value[NativeEngineObserver.EngineState.Value.Idle.ordinal()] = 4;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$com$ralrorel$observers$NativeEngineObserver$EngineState$Value[NativeEngineObserver.EngineState.Value.Analysing.ordinal()] = 5;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        // Only SignedOut (1) and SigningOut (2) are numbered; every other application state maps
        // to 0.
        $SwitchMap$com$ralrorel$observers$NativeApplicationObserver$ApplicationState$Value = new int[NativeApplicationObserver.ApplicationState.Value.values().length];
        try {
            $SwitchMap$com$ralrorel$observers$NativeApplicationObserver$ApplicationState$Value[NativeApplicationObserver.ApplicationState.Value.SignedOut.ordinal()] = 1;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$com$ralrorel$observers$NativeApplicationObserver$ApplicationState$Value[NativeApplicationObserver.ApplicationState.Value.SigningOut.ordinal()] = 2;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
    }

}
