/*
 * Wires the 27 character buttons under a source view to the matching handler methods of a
 * QuickCharacterViewHelper, and can later detach them. ButterKnife.bind finds this class by the
 * target's class name plus _ViewBinding and calls its two-argument constructor. The constructor
 * looks up each button, keeps it in a field and gives it a click listener that calls the target's
 * handler. unbind is the reverse and may run only once: it clears the target, removes every
 * listener and drops every view reference.
 */
package me.valvotra.swyncme.helpers;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public class QuickCharacterViewHelper_ViewBinding implements Unbinder {
  /**
   * This is non-null from construction until unbind, so it doubles as the already-unbound flag
   * checked there.
   */
  private QuickCharacterViewHelper target;

  /**
   * Each of the 27 view fields keeps its button so unbind can detach the listener without looking
   * the view up again. The constructor sets all of them, or throws before returning.
   */
  private View charAView;

  private View charBView;

  private View charCView;

  private View charDView;

  private View charEView;

  private View charFView;

  private View charGView;

  private View charHView;

  private View charIView;

  private View charJView;

  private View charKView;

  private View charLView;

  private View charMView;

  private View charNView;

  private View charOView;

  private View charPView;

  private View charQView;

  private View charRView;

  private View charSView;

  private View charTView;

  private View charUView;

  private View charVView;

  private View charWView;

  private View charXView;

  private View charYView;

  private View charZView;

  private View char0View;

  /**
   * target is final because every anonymous listener captures this parameter, not the field. For
   * that reason, nulling the field alone would not release the helper; the listeners must also be
   * removed.
   */
  public QuickCharacterViewHelper_ViewBinding(final QuickCharacterViewHelper target,
      View source) {
    this.target = target;

    // One local is reused for every lookup. If an id is missing, the constructor throws at that
    // block, and the buttons wired by earlier blocks keep their listeners.
    View view;
    // findRequiredView throws IllegalStateException when R.id.charA is not found under source. The
    // string names the handler so the error message says which binding failed.
    view = Utils.findRequiredView(source, R.id.charA, "method 'charA'");
    charAView = view;
    // DebouncingOnClickListener ignores a click that arrives before its posted re-enable from the
    // previous click has run, and that block is shared by all such listeners. So two fast taps on,
    // say, A and B may produce only 'A'.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // This runs the helper's charA, which passes 'A' to the helper's listener.
        target.charA();
      }
    });
    view = Utils.findRequiredView(source, R.id.charB, "method 'charB'");
    charBView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.charB();
      }
    });
    view = Utils.findRequiredView(source, R.id.charC, "method 'charC'");
    charCView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.charC();
      }
    });
    view = Utils.findRequiredView(source, R.id.charD, "method 'charD'");
    charDView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.charD();
      }
    });
    view = Utils.findRequiredView(source, R.id.charE, "method 'charE'");
    charEView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.charE();
      }
    });
    view = Utils.findRequiredView(source, R.id.charF, "method 'charF'");
    charFView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.charF();
      }
    });
    view = Utils.findRequiredView(source, R.id.charG, "method 'charG'");
    charGView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.charG();
      }
    });
    view = Utils.findRequiredView(source, R.id.charH, "method 'charH'");
    charHView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.charH();
      }
    });
    view = Utils.findRequiredView(source, R.id.charI, "method 'charI'");
    charIView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.charI();
      }
    });
    view = Utils.findRequiredView(source, R.id.charJ, "method 'charJ'");
    charJView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.charJ();
      }
    });
    view = Utils.findRequiredView(source, R.id.charK, "method 'charK'");
    charKView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.charK();
      }
    });
    view = Utils.findRequiredView(source, R.id.charL, "method 'charL'");
    charLView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.charL();
      }
    });
    view = Utils.findRequiredView(source, R.id.charM, "method 'charM'");
    charMView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.charM();
      }
    });
    view = Utils.findRequiredView(source, R.id.charN, "method 'charN'");
    charNView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.charN();
      }
    });
    view = Utils.findRequiredView(source, R.id.charO, "method 'charO'");
    charOView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.charO();
      }
    });
    view = Utils.findRequiredView(source, R.id.charP, "method 'charP'");
    charPView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.charP();
      }
    });
    view = Utils.findRequiredView(source, R.id.charQ, "method 'charQ'");
    charQView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.charQ();
      }
    });
    view = Utils.findRequiredView(source, R.id.charR, "method 'charR'");
    charRView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.charR();
      }
    });
    view = Utils.findRequiredView(source, R.id.charS, "method 'charS'");
    charSView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.charS();
      }
    });
    view = Utils.findRequiredView(source, R.id.charT, "method 'charT'");
    charTView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.charT();
      }
    });
    view = Utils.findRequiredView(source, R.id.charU, "method 'charU'");
    charUView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.charU();
      }
    });
    view = Utils.findRequiredView(source, R.id.charV, "method 'charV'");
    charVView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.charV();
      }
    });
    view = Utils.findRequiredView(source, R.id.charW, "method 'charW'");
    charWView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.charW();
      }
    });
    view = Utils.findRequiredView(source, R.id.charX, "method 'charX'");
    charXView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.charX();
      }
    });
    view = Utils.findRequiredView(source, R.id.charY, "method 'charY'");
    charYView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.charY();
      }
    });
    view = Utils.findRequiredView(source, R.id.charZ, "method 'charZ'");
    charZView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.charZ();
      }
    });
    // This is the final block, for the digit. A tap here ends in onClickedCharacter('0') on the
    // helper's listener.
    view = Utils.findRequiredView(source, R.id.char0, "method 'char0'");
    char0View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.char0();
      }
    });
  }

  /**
   * The fields are still set here only if the constructor completed, which it does only after all
   * 27 lookups succeed.
   */
  @Override
  public void unbind() {
    // A second call throws instead of doing nothing, so a caller must unbind at most once per
    // binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The field is cleared before the views are detached, so any later call trips the check above.
    target = null;

    // Removing the listener drops the view's reference to the anonymous class and, through it, to
    // the captured helper. Nulling the field then drops this object's reference to the view.
    charAView.setOnClickListener(null);
    charAView = null;
    charBView.setOnClickListener(null);
    charBView = null;
    charCView.setOnClickListener(null);
    charCView = null;
    charDView.setOnClickListener(null);
    charDView = null;
    charEView.setOnClickListener(null);
    charEView = null;
    charFView.setOnClickListener(null);
    charFView = null;
    charGView.setOnClickListener(null);
    charGView = null;
    charHView.setOnClickListener(null);
    charHView = null;
    charIView.setOnClickListener(null);
    charIView = null;
    charJView.setOnClickListener(null);
    charJView = null;
    charKView.setOnClickListener(null);
    charKView = null;
    charLView.setOnClickListener(null);
    charLView = null;
    charMView.setOnClickListener(null);
    charMView = null;
    charNView.setOnClickListener(null);
    charNView = null;
    charOView.setOnClickListener(null);
    charOView = null;
    charPView.setOnClickListener(null);
    charPView = null;
    charQView.setOnClickListener(null);
    charQView = null;
    charRView.setOnClickListener(null);
    charRView = null;
    charSView.setOnClickListener(null);
    charSView = null;
    charTView.setOnClickListener(null);
    charTView = null;
    charUView.setOnClickListener(null);
    charUView = null;
    charVView.setOnClickListener(null);
    charVView = null;
    charWView.setOnClickListener(null);
    charWView = null;
    charXView.setOnClickListener(null);
    charXView = null;
    charYView.setOnClickListener(null);
    charYView = null;
    charZView.setOnClickListener(null);
    charZView = null;
    // This is the last of the 27 pairs. Any button added to the constructor needs a matching pair
    // here, or it keeps its listener, and so the helper, after unbind.
    char0View.setOnClickListener(null);
    char0View = null;
  }
}
