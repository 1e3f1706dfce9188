/*
 * Holds integer values passed to the app through intent extras, one slot each for the edit, home
 * and forecast screens, in static fields. readIntentExtras copies any of the three known extras
 * into their slots and removes them from the intent. Later, screens ask hasValueFor or getValueFor
 * for their type and call clearValueFor once the value has been used. The state is shared across
 * the whole process until it is cleared.
 */
package ada.Addons;

import android.content.Intent;

public class IntentExtraState {

    /**
     * Marks a slot as empty; an extra whose stored value is -1 cannot be told apart from a missing
     * one.
     */
    static int NO_VALUE = -1;
    static int editValue = NO_VALUE;
    static int homeValue = NO_VALUE;
    static int forecastValue = NO_VALUE;

    public static int EDIT_TYPE = 1;
    public static int HOME_TYPE = 0;
    public static int FORECAST_TYPE = 2;

    /**
     * Returns 0 for an empty slot, so callers should check hasValueFor first. For example,
     * homeValue 3 returns 3, while an unset slot returns 0. EDIT_TYPE is not matched here and
     * always yields 0, so for edit only hasValueFor tells whether it was set.
     */
    public static int getValueFor(int type){
       int v = 0;

       if(type == HOME_TYPE){
           if(homeValue != NO_VALUE)v = homeValue;
       } else if(type == FORECAST_TYPE){
           if(forecastValue != NO_VALUE)v = forecastValue;
       }

        return v;
    }

    public static boolean hasValueFor(int type){

        if(type == EDIT_TYPE){
            if(editValue != NO_VALUE)return true;
            else return false;
        } else if(type == HOME_TYPE){
            if(homeValue != NO_VALUE)return true;
            else return false;
        }else if(type == FORECAST_TYPE){
            if(forecastValue != NO_VALUE)return true;
            else return false;
        }else return false;

    }

    public static void clearValueFor(int type){
        if(type == EDIT_TYPE){
            editValue = NO_VALUE;
        } else if(type == HOME_TYPE){
            homeValue = NO_VALUE;
        }else if(type == FORECAST_TYPE){
            forecastValue = NO_VALUE;
        }
    }

    /**
     * Each extra is removed once read, so handling the same intent again, for instance after the
     * activity is recreated, does not refill a slot that has been cleared. For edit, only the
     * presence of the extra matters, and the slot is set to 1 whatever value was sent.
     */
    public static void readIntentExtras(Intent intent){
        if(intent != null){
            int extraValue = intent.getIntExtra("key_IntentEdit", NO_VALUE);
            if(extraValue != NO_VALUE){
                intent.removeExtra("key_IntentEdit");
                editValue = 1;// EDIT_TYPE
            }

            extraValue = intent.getIntExtra("key_IntentHome", NO_VALUE);
            if(extraValue != NO_VALUE){
                intent.removeExtra("key_IntentHome");
                homeValue = extraValue;
            }

            extraValue = intent.getIntExtra("key_IntentForecast", NO_VALUE);
            if(extraValue != NO_VALUE){
                intent.removeExtra("key_IntentForecast");
                forecastValue = extraValue;
            }
        }
    }

}
