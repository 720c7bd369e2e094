/*
 * Turns taps on a fixed set of character buttons into single-character callbacks. The constructor
 * stores the listener and then has ButterKnife wire each annotated method to the view with the
 * matching id under root. A tap runs that method, which forwards its fixed character to the
 * listener. There are 27 ids: A through Z, plus char0 for the digit.
 */
package me.valvotra.swyncme.helpers;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import me.valvotra.swyncme.R;

public class QuickCharacterViewHelper {
	/**
	 * Each call carries one character: an uppercase letter A to Z or the digit '0'. It arrives
	 * from the view's click handling, which on Android runs on the main thread.
	 */
	public interface OnQuickCharacterListener {
		public void onClickedCharacter(char c);
	}
	
	/**
	 * This is not null-checked, so a null listener makes the first tap throw NullPointerException.
	 */
	private final OnQuickCharacterListener onQuickCharacterListener;
	public QuickCharacterViewHelper(View root, OnQuickCharacterListener listener) {
		this.onQuickCharacterListener = listener;
		// This must come after the listener is assigned, so no handler can run while the field is
		// unset. It throws if any of the 27 ids is missing under root, and the returned Unbinder
		// is not kept.
		ButterKnife.bind(this, root);
	}

	/**
	 * The handlers are package-private so the binding class in the same package can call them
	 * directly. The id-to-character mapping exists only in these annotation and argument pairs, so
	 * changing a button means editing both.
	 */
	@OnClick(R.id.charA)
	void charA() {
		onQuickCharacterListener.onClickedCharacter('A');
	}

	@OnClick(R.id.charB)
	void charB() {
		onQuickCharacterListener.onClickedCharacter('B');
	}

	@OnClick(R.id.charC)
	void charC() {
		onQuickCharacterListener.onClickedCharacter('C');
	}

	@OnClick(R.id.charD)
	void charD() {
		onQuickCharacterListener.onClickedCharacter('D');
	}

	@OnClick(R.id.charE)
	void charE() {
		onQuickCharacterListener.onClickedCharacter('E');
	}

	@OnClick(R.id.charF)
	void charF() {
		onQuickCharacterListener.onClickedCharacter('F');
	}

	@OnClick(R.id.charG)
	void charG() {
		onQuickCharacterListener.onClickedCharacter('G');
	}

	@OnClick(R.id.charH)
	void charH() {
		onQuickCharacterListener.onClickedCharacter('H');
	}

	@OnClick(R.id.charI)
	void charI() {
		onQuickCharacterListener.onClickedCharacter('I');
	}

	@OnClick(R.id.charJ)
	void charJ() {
		onQuickCharacterListener.onClickedCharacter('J');
	}

	@OnClick(R.id.charK)
	void charK() {
		onQuickCharacterListener.onClickedCharacter('K');
	}

	@OnClick(R.id.charL)
	void charL() {
		onQuickCharacterListener.onClickedCharacter('L');
	}

	@OnClick(R.id.charM)
	void charM() {
		onQuickCharacterListener.onClickedCharacter('M');
	}

	@OnClick(R.id.charN)
	void charN() {
		onQuickCharacterListener.onClickedCharacter('N');
	}

	@OnClick(R.id.charO)
	void charO() {
		onQuickCharacterListener.onClickedCharacter('O');
	}

	@OnClick(R.id.charP)
	void charP() {
		onQuickCharacterListener.onClickedCharacter('P');
	}

	@OnClick(R.id.charQ)
	void charQ() {
		onQuickCharacterListener.onClickedCharacter('Q');
	}

	@OnClick(R.id.charR)
	void charR() {
		onQuickCharacterListener.onClickedCharacter('R');
	}

	@OnClick(R.id.charS)
	void charS() {
		onQuickCharacterListener.onClickedCharacter('S');
	}

	@OnClick(R.id.charT)
	void charT() {
		onQuickCharacterListener.onClickedCharacter('T');
	}

	@OnClick(R.id.charU)
	void charU() {
		onQuickCharacterListener.onClickedCharacter('U');
	}

	@OnClick(R.id.charV)
	void charV() {
		onQuickCharacterListener.onClickedCharacter('V');
	}

	@OnClick(R.id.charW)
	void charW() {
		onQuickCharacterListener.onClickedCharacter('W');
	}

	@OnClick(R.id.charX)
	void charX() {
		onQuickCharacterListener.onClickedCharacter('X');
	}

	@OnClick(R.id.charY)
	void charY() {
		onQuickCharacterListener.onClickedCharacter('Y');
	}

	@OnClick(R.id.charZ)
	void charZ() {
		onQuickCharacterListener.onClickedCharacter('Z');
	}

	/**
	 * This is the only non-letter: it sends the digit '0', while charO sends the letter 'O'.
	 */
	@OnClick(R.id.char0)
	void char0() {
		onQuickCharacterListener.onClickedCharacter('0');
	}
}
