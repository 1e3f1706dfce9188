package app.rate;

/**
 * Told which dialog button was pressed (DialogInterface.BUTTON_POSITIVE for rate,
 * BUTTON_NEUTRAL for later, BUTTON_NEGATIVE for never).
 */
public interface RateListener {
    void onClickButton(int rating);
}
