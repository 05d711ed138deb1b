/*
 * Wraps one native pipeline settings object as a single editable beauty state, together with edit,
 * effect and background settings and three small change flags. Nearly every method takes this
 * instance's lock and forwards one call to pipelineSettings. Some forwards first rename the call,
 * reorder the arguments, scale an intensity through IntensityScaler, or convert an enum or shimmer
 * value. The copy constructor builds a fresh instance from another one's parts. In debug mode the
 * copy constructor, configFaceData and finalize log face data flags and lifecycle events with a
 * stack trace. markFinished sets the finishing flag that finalize checks before it logs.
 */
package com.torletro.youcammakeup.kernelctrl.dataeditcenter;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import app.makeup.edit.BackgroundSetting;
import app.makeup.edit.EditSettings;
import app.makeup.edit.EffectSetting;
import com.torletro.youcammakeup.core.ArgsChecker;
import com.torletro.youcammakeup.debug.Tracer;
import com.torletro.youcammakeup.jniproxy.CImageBuffer;
import com.torletro.youcammakeup.jniproxy.UIBoolVector;
import com.torletro.youcammakeup.jniproxy.UIColor;
import com.torletro.youcammakeup.jniproxy.UIColorVector;
import com.torletro.youcammakeup.jniproxy.UIEyebrow3dEditPoints;
import com.torletro.youcammakeup.jniproxy.UIEyebrowMode;
import com.torletro.youcammakeup.jniproxy.UIFaceAlignmentData;
import com.torletro.youcammakeup.jniproxy.UIFaceBrow;
import com.torletro.youcammakeup.jniproxy.UIFaceModelCacheVector;
import com.torletro.youcammakeup.jniproxy.UIFaceRect;
import com.torletro.youcammakeup.jniproxy.UIFaceTattooColorVector;
import com.torletro.youcammakeup.jniproxy.UIFoundationIntensityMode;
import com.torletro.youcammakeup.jniproxy.UIPeltaRelMode;
import com.torletro.youcammakeup.jniproxy.UIIntPointVector;
import com.torletro.youcammakeup.jniproxy.UIIntVector;
import com.torletro.youcammakeup.jniproxy.UIModelBrowEngineRect;
import com.torletro.youcammakeup.jniproxy.UIModelEyeRect;
import com.torletro.youcammakeup.jniproxy.UISmileMode;
import com.torletro.youcammakeup.jniproxy.UITransform;
import com.torletro.youcammakeup.jniproxy.UIVenusPipelineSettings;
import com.torletro.youcammakeup.jniproxy.UIWarpedWigImageInfo;
import com.torletro.youcammakeup.jniproxy.UIWigColor;
import com.torletro.youcammakeup.jniproxy.UIWigColoringMode;
import com.torletro.youcammakeup.jniproxy.UIWigModelAnchor;
import com.torletro.youcammakeup.jniproxy.VN_MakeupCacheMode;
import com.pf.common.debug.NotAnError;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData;
import makeup.IntensityScaler;

/**
 * Being final, the class cannot be subclassed to override its wrappers. Every instance method of
 * this outer class is synchronized on the instance. The nested flag holders at the end take no
 * lock of their own.
 */
public final class BeautifySetting {
   /**
    * Built in each constructor and never replaced. No method here reads or writes it after
    * construction, so callers work on it through the field, outside this object's lock.
    */
   public final BackgroundSetting backgroundSetting;
   /**
    * Fixed at construction. It is false from the no-argument constructor and from the one-argument
    * copy, and it is true only when the two-argument copy constructor is asked for it. It gates
    * the extra logging in the copy constructor, configFaceData and finalize.
    */
   public final boolean debugMode;
   /**
    * A new EditSettings in the default constructor, or one built from the source's in the copy
    * constructor. No other method here touches it.
    */
   public final EditSettings accessorySetting;
   /**
    * The native-side settings that almost all wrappers forward to. The field is public and final,
    * and getPipelineSettings returns this same reference, so calls made on it directly do not take
    * the lock the wrappers hold.
    */
   public final UIVenusPipelineSettings pipelineSettings;
   /**
    * Like backgroundSetting and accessorySetting, it is only built here and is otherwise used by
    * callers through the field.
    */
   public final EffectSetting effectSetting;
   /** The cutout edit of the photo (the body tuner's snapshot pass runs when it changed). */
   public final CutoutSetting cutoutSetting;
   /** Whether the whole-image settings changed since the buffer was built (the editor rebuilds it then). */
   public final GlobalSetting globalSetting;
   /** Whether the local (fine-tune) settings changed since the buffer was built. */
   public final LocalSetting localSetting;
   /**
    * Written only by markFinished and never cleared in this class. A copy starts at false whatever
    * its source held, because the copy constructor does not carry this flag over.
    */
   public boolean finishing;

   /**
    * Builds each part from its default constructor. The four native-backed parts are each built
    * inside their own Tracer scope, so a trace shows each construction's time separately. The
    * three flag holders are built untraced and start with their flags false.
    */
   public BeautifySetting() {
      // One local is reused for the scopes, and each scope is closed before the next begins, so
      // the four scopes run one after another and never nest.
      Tracer.TraceScope scope = Tracer.begin("BeautifierSetting", " - construct UIVenusPipelineSettings");
      this.pipelineSettings = new UIVenusPipelineSettings();
      scope.close();
      scope = Tracer.begin("BeautifierSetting", " - construct AccessoryPipelineSetting");
      this.accessorySetting = new EditSettings();
      scope.close();
      scope = Tracer.begin("BeautifierSetting", " - construct EffectPipelineSetting");
      this.effectSetting = new EffectSetting();
      scope.close();
      scope = Tracer.begin("BeautifierSetting", " - construct BackgroundPipelineSetting");
      this.backgroundSetting = new BackgroundSetting();
      scope.close();
      this.cutoutSetting = new CutoutSetting();
      this.globalSetting = new GlobalSetting();
      this.localSetting = new LocalSetting();
      // This constructor never logs, because debugMode is false here.
      this.debugMode = false;
   }

   public BeautifySetting(BeautifySetting source) {
      // Same as the two-argument copy with debugMode false, so the copy is made silently.
      this(source, false);
   }

   public BeautifySetting(BeautifySetting source, boolean debugMode) {
      // Every part comes from that part's copy constructor, in the same order as the default
      // constructor but without tracing. source must be non-null, since its fields are
      // dereferenced at once.
      this.pipelineSettings = new UIVenusPipelineSettings(source.pipelineSettings);
      this.accessorySetting = new EditSettings(source.accessorySetting);
      this.effectSetting = new EffectSetting(source.effectSetting);
      this.backgroundSetting = new BackgroundSetting(source.backgroundSetting);
      this.cutoutSetting = new CutoutSetting(source.cutoutSetting);
      this.globalSetting = new GlobalSetting(source.globalSetting);
      this.localSetting = new LocalSetting(source.localSetting);
      this.debugMode = debugMode;
      // In debug mode this logs the first two face data flags of both the source and the copy,
      // with a NotAnError throwable as the stack trace. The log then shows where the copy was made
      // and whether the two flags, labelled hasFaceRect and hasFaceAlignmentData, match. For
      // example, a source reporting true and true beside a copy reporting true and false would
      // show up side by side in one line.
      if(debugMode) {
         UIBoolVector sourceFlags = source.pipelineSettings.getFaceDataFlags();
         UIBoolVector flags = this.pipelineSettings.getFaceDataFlags();
         Log.debugWithThrowable("BeautifierSetting", "source setting hasFaceRect=" + sourceFlags.get(0) + ", hasFaceAlignmentData=" + sourceFlags.get(1) + ", setting hasFaceRect=" + flags.get(0) + ", hasFaceAlignmentData=" + flags.get(1) + ", self=" + this, new NotAnError());
      }

   }

   public synchronized void A(int value) {
      // Like every wrapper below, this holds this instance's lock for the single forwarded call,
      // so two threads calling wrappers on one instance run one at a time. The lock does not cover
      // calls made on pipelineSettings directly.
      this.pipelineSettings.A(value);
   }

   public synchronized void A0(int value) {
      // The wrapper's name does not follow the pipeline's: A0 forwards to y0, B0 to z0, and so on.
      // Each mapping has to be read from its own body rather than inferred from its neighbours.
      this.pipelineSettings.y0(value);
   }

   public synchronized void A1() {
      // This takes no argument and always passes false. A1 through H1, and s1 through z1, all
      // follow this pattern, each calling its own pipeline method.
      this.pipelineSettings.D1(false);
   }

   public synchronized int A2() {
      // Lettered int getters return the pipeline's value as is. Only f3, g3 and h3 rescale on the
      // way out.
      return this.pipelineSettings.H2();
   }

   public synchronized VN_MakeupCacheMode getMakeupCacheMode() {
      // Paired with setMakeupCacheMode, which writes through the pipeline's e, while this getter
      // reads through H3.
      return this.pipelineSettings.H3();
   }

   public synchronized void B(int value) {
      this.pipelineSettings.B(value);
   }

   public synchronized void B0(int value) {
      this.pipelineSettings.z0(value);
   }

   public synchronized void B1() {
      this.pipelineSettings.E1(false);
   }

   public synchronized int B2() {
      return this.pipelineSettings.I2();
   }

   public synchronized UIEyebrow3dEditPoints B3() {
      // getLeftEyebrow3dPoints below calls this method, so both names read the same pipeline
      // value. C3 and getRightEyebrow3dPoints do the same for the right side.
      return this.pipelineSettings.getLeftEyebrow3dPoints();
   }

   public synchronized void C(int value) {
      this.pipelineSettings.C(value);
   }

   public synchronized void C0(boolean enabled) {
      this.pipelineSettings.A0(enabled);
   }

   public synchronized void C1() {
      this.pipelineSettings.F1(false);
   }

   public synchronized int C2() {
      return this.pipelineSettings.J2();
   }

   public synchronized UIEyebrow3dEditPoints C3() {
      return this.pipelineSettings.getRightEyebrow3dPoints();
   }

   // The callers' names of B3/C3 and configFaceData (BeautifierManager).
   public synchronized UIEyebrow3dEditPoints getLeftEyebrow3dPoints() {
      // Calling B3 from here re-enters this instance's lock, which Java monitors allow, so the
      // nesting cannot deadlock.
      return B3();
   }

   public synchronized UIEyebrow3dEditPoints getRightEyebrow3dPoints() {
      return C3();
   }

   public synchronized void setFaceData(UIFaceRect faceRect, UIFaceAlignmentData alignmentData, @Nullable UIEyebrow3dEditPoints firstEditPoints, @Nullable UIEyebrow3dEditPoints secondEditPoints) {
      // Forwards unchanged to configFaceData, re-entering the lock. Either edit-point argument may
      // be null, because configFaceData passes both on as given.
      configFaceData(faceRect, alignmentData, firstEditPoints, secondEditPoints);
   }

   public synchronized void D(int value) {
      this.pipelineSettings.D(value);
   }

   public synchronized void D0(int value) {
      this.pipelineSettings.B0(value);
   }

   public synchronized void D1() {
      this.pipelineSettings.G1(false);
   }

   public synchronized int D2() {
      return this.pipelineSettings.K2();
   }

   public synchronized UIFaceRect getFaceRect() {
      // The same pipeline call that configFaceData's edits feed, read under the lock.
      return this.pipelineSettings.getFaceRect();
   }

   public synchronized void E(int value) {
      this.pipelineSettings.E(value);
   }

   public synchronized void E0(int value) {
      this.pipelineSettings.C0(value);
   }

   public synchronized void E1() {
      this.pipelineSettings.H1(false);
   }

   public synchronized int E2() {
      return this.pipelineSettings.L2();
   }

   public synchronized UIFaceAlignmentData getFaceAlignmentData() {
      return this.pipelineSettings.getAlignmentData();
   }

   public synchronized void F(int value) {
      this.pipelineSettings.F(value);
   }

   public synchronized void F0(int value) {
      this.pipelineSettings.a1(value);
   }

   public synchronized void F1() {
      this.pipelineSettings.I1(false);
   }

   public synchronized int F2() {
      return this.pipelineSettings.M2();
   }

   public synchronized void F3(boolean enabled) {
      // F3 and G3 pass a caller's boolean straight through, to M3 and N3 respectively.
      this.pipelineSettings.M3(enabled);
   }

   public synchronized void G(int value) {
      this.pipelineSettings.G(value);
   }

   public synchronized void G0(int value) {
      this.pipelineSettings.b1(value);
   }

   /**
    * Like its neighbours, this method is synchronized, so it waits while another thread holds
    * this instance's lock.
    */
   public synchronized void G1() {
      this.pipelineSettings.J1(false);
   }

   public synchronized int G2() {
      return this.pipelineSettings.N2();
   }

   public synchronized void G3(boolean enabled) {
      this.pipelineSettings.N3(enabled);
   }

   public synchronized void H(int value) {
      this.pipelineSettings.H(value);
   }

   public synchronized void H0(int value) {
      this.pipelineSettings.D0(value);
   }

   public synchronized void H1() {
      this.pipelineSettings.K1(false);
   }

   public synchronized int H2() {
      return this.pipelineSettings.O2();
   }

   public synchronized void setEyebrowMode(UIEyebrowMode mode) {
      // Written through O3 and read back by getEyebrowMode through C2.
      this.pipelineSettings.O3(mode);
   }

   public synchronized void I(int value) {
      this.pipelineSettings.I(value);
   }

   public synchronized void I0(int value) {
      this.pipelineSettings.E0(value);
   }

   public synchronized void markFinished() {
      // Once set, finishing stays true for this instance, and finalize then skips its debug log.
      // On an instance that is not in debug mode this has no visible effect, since finalize logs
      // only in debug mode.
      this.finishing = true;
   }

   public synchronized int I2() {
      return this.pipelineSettings.P2();
   }

   public synchronized void J(int value) {
      this.pipelineSettings.J(value);
   }

   public synchronized void J0(int value) {
      this.pipelineSettings.F0(value);
   }

   public synchronized int J1() {
      // The J1 to O1 getters read int values. P1 to T1 read booleans and U1 reads a colour vector,
      // each from a differently named pipeline method.
      return this.pipelineSettings.L1();
   }

   public synchronized int J2() {
      return this.pipelineSettings.Q2();
   }

   public synchronized void K(int value) {
      this.pipelineSettings.K(value);
   }

   public synchronized void K0(boolean enabled) {
      this.pipelineSettings.G0(enabled);
   }

   public synchronized int K1() {
      return this.pipelineSettings.N1();
   }

   public synchronized int K2() {
      return this.pipelineSettings.R2();
   }

   public synchronized void L(int value) {
      // Another renamed forward: L goes to r1, while this class's own r1 goes to q1. A method name
      // shared by the two classes does not mean the same setting.
      this.pipelineSettings.r1(value);
   }

   public synchronized void L0(int value) {
      this.pipelineSettings.I0(value);
   }

   public synchronized int L1() {
      return this.pipelineSettings.O1();
   }

   public synchronized int L2() {
      return this.pipelineSettings.S2();
   }

   public synchronized void M(int first, int second, UIColor color, UIFaceModelCacheVector faceModels, UIModelBrowEngineRect firstRect, UIModelBrowEngineRect secondRect, UIModelBrowEngineRect thirdRect, UIModelBrowEngineRect fourthRect, UIModelBrowEngineRect fifthRect, UIEyebrowMode mode, int third, UIFaceBrow firstBrow, UIFaceBrow secondBrow, int fourth, int fifth, int sixth, int seventh, int eighth, int ninth, int tenth, int eleventh, boolean firstFlag, boolean secondFlag, boolean thirdFlag) {
      // Passes all 24 arguments, in the order received, to applyParams on the wrapper that
      // ArgsChecker.wrapSettings builds around pipelineSettings, rather than calling the pipeline
      // directly. The lock is held for the whole call, wrapping included.
      ArgsChecker.wrapSettings(this.pipelineSettings).applyParams(first, second, color, faceModels, firstRect, secondRect, thirdRect, fourthRect, fifthRect, mode, third, firstBrow, secondBrow, fourth, fifth, sixth, seventh, eighth, ninth, tenth, eleventh, firstFlag, secondFlag, thirdFlag);
   }

   public synchronized void M0(int value) {
      this.pipelineSettings.J0(value);
   }

   public synchronized int M1() {
      return this.pipelineSettings.P1();
   }

   public synchronized int M2() {
      return this.pipelineSettings.T2();
   }

   public synchronized void N(UIFaceBrow firstBrow, UIFaceBrow secondBrow) {
      // N and d3 both take two brows, but they reach different pipeline methods, M and k3.
      this.pipelineSettings.M(firstBrow, secondBrow);
   }

   public synchronized void N0(int value) {
      this.pipelineSettings.t1(value);
   }

   public synchronized int N1() {
      return this.pipelineSettings.Q1();
   }

   public synchronized boolean N2() {
      return this.pipelineSettings.U2();
   }

   public synchronized void O(int first, int second, UIFaceModelCacheVector faceModels, UIModelEyeRect eyeRect) {
      // O, P, R, S, U, V, X, Y, a0 and b0 share one shape: two ints, a face model cache and an eye
      // rect. Each reaches the pipeline method one letter earlier in the alphabet (O to N, P to O,
      // a0 to Z, b0 to a0), with the arguments in the same order.
      this.pipelineSettings.N(first, second, faceModels, eyeRect);
   }

   public synchronized void O0(int value) {
      this.pipelineSettings.K0(value);
   }

   public synchronized int O1() {
      return this.pipelineSettings.R1();
   }

   public synchronized int O2() {
      return this.pipelineSettings.V2();
   }

   public synchronized void P(int first, int second, UIFaceModelCacheVector faceModels, UIModelEyeRect eyeRect) {
      this.pipelineSettings.O(first, second, faceModels, eyeRect);
   }

   public synchronized void P0(int value) {
      this.pipelineSettings.L0(value);
   }

   public synchronized boolean P1() {
      return this.pipelineSettings.S1();
   }

   public synchronized int P2() {
      return this.pipelineSettings.W2();
   }

   public synchronized void Q(int first, UIColor color, UIFaceModelCacheVector faceModels, UIModelEyeRect eyeRect, int second) {
      // Q and W share a shape of int, colour, face models, eye rect and int, and forward it in
      // order to P and V respectively.
      this.pipelineSettings.P(first, color, faceModels, eyeRect, second);
   }

   public synchronized void Q0(int value) {
      this.pipelineSettings.M0(value);
   }

   public synchronized boolean Q1() {
      return this.pipelineSettings.T1();
   }

   public synchronized int Q2() {
      return this.pipelineSettings.X2();
   }

   public synchronized void R(int first, int second, UIFaceModelCacheVector faceModels, UIModelEyeRect eyeRect) {
      this.pipelineSettings.Q(first, second, faceModels, eyeRect);
   }

   public synchronized void R0(int value) {
      this.pipelineSettings.N0(value);
   }

   public synchronized boolean R1() {
      return this.pipelineSettings.W1();
   }

   public synchronized int R2() {
      return this.pipelineSettings.Y2();
   }

   public synchronized void S(int first, int second, UIFaceModelCacheVector faceModels, UIModelEyeRect eyeRect) {
      this.pipelineSettings.R(first, second, faceModels, eyeRect);
   }

   public synchronized void S0(int value) {
      this.pipelineSettings.O0(value);
   }

   public synchronized boolean S1() {
      return this.pipelineSettings.Y1();
   }

   public synchronized int S2() {
      return this.pipelineSettings.Z2();
   }

   public synchronized void T() {
      // Takes no arguments and forwards the bare call to S.
      this.pipelineSettings.S();
   }

   public synchronized void T0(int value) {
      this.pipelineSettings.P0(value);
   }

   public synchronized boolean T1() {
      return this.pipelineSettings.a2();
   }

   public synchronized int T2() {
      return this.pipelineSettings.a3();
   }

   public synchronized void U(int first, int second, UIFaceModelCacheVector faceModels, UIModelEyeRect eyeRect) {
      this.pipelineSettings.T(first, second, faceModels, eyeRect);
   }

   public synchronized void U0(int value) {
      this.pipelineSettings.Q0(value);
   }

   public synchronized UIColorVector U1() {
      // Returns the colour vector object the pipeline hands back, while still under this
      // instance's lock.
      return this.pipelineSettings.b2();
   }

   public synchronized int U2() {
      return this.pipelineSettings.b3();
   }

   public synchronized void V(int first, int second, UIFaceModelCacheVector faceModels, UIModelEyeRect eyeRect) {
      this.pipelineSettings.U(first, second, faceModels, eyeRect);
   }

   public synchronized void V0(int value) {
      this.pipelineSettings.R0(value);
   }

   public synchronized int V1() {
      return this.pipelineSettings.c2();
   }

   public synchronized int V2() {
      return this.pipelineSettings.c3();
   }

   public synchronized void W(int first, UIColor color, UIFaceModelCacheVector faceModels, UIModelEyeRect eyeRect, int second) {
      this.pipelineSettings.V(first, color, faceModels, eyeRect, second);
   }

   /**
    * The lipstick engine type crosses into the pipeline as its enum ordinal. Reordering or
    * inserting constants in LipstickType changes the value the pipeline receives. shimmer is
    * converted with toUIShimmer, so a null engineType or shimmer throws NullPointerException
    * before anything is set.
    */
   public synchronized void W0(int first, boolean enabled, YMKPrimitiveData.LipstickType engineType, @ColorInt int color, int second, int third, int fourth, AbstractMakeupState.ShimmerParams shimmer) {
      this.pipelineSettings.S0(first, enabled, engineType.ordinal(), color, second, third, fourth, shimmer.toUIShimmer());
   }

   public synchronized UIFaceModelCacheVector W1() {
      // W1, X1 and v3 each return a face model cache vector, from d2, e2 and B3.
      return this.pipelineSettings.d2();
   }

   public synchronized int W2() {
      return this.pipelineSettings.d3();
   }

   public synchronized void X(int first, int second, UIFaceModelCacheVector faceModels, UIModelEyeRect eyeRect) {
      this.pipelineSettings.W(first, second, faceModels, eyeRect);
   }

   public synchronized void X0(int value) {
      // Converts the caller's intensity with IntensityScaler.scaleToEngine before storing it
      // through U0. Y0 and Z0 do the same for V0 and W0. Every other int setter here stores its
      // value as given, so these three are the only setters whose input is not in the stored
      // scale.
      this.pipelineSettings.U0(IntensityScaler.scaleToEngine(value));
   }

   public synchronized UIFaceModelCacheVector X1() {
      return this.pipelineSettings.e2();
   }

   public synchronized int X2() {
      return this.pipelineSettings.e3();
   }

   public synchronized void Y(int first, int second, UIFaceModelCacheVector faceModels, UIModelEyeRect eyeRect) {
      this.pipelineSettings.X(first, second, faceModels, eyeRect);
   }

   public synchronized void Y0(int value) {
      this.pipelineSettings.V0(IntensityScaler.scaleToEngine(value));
   }

   public synchronized int Y1() {
      return this.pipelineSettings.f2();
   }

   public synchronized int Y2() {
      return this.pipelineSettings.f3();
   }

   public synchronized void Z(UIIntVector firstInts, UIColorVector colors, UIIntVector secondInts, UIFaceModelCacheVector faceModels, UIModelEyeRect eyeRect, UIIntVector thirdInts, int value) {
      // Forwards seven arguments in order: three int vectors, a colour vector, face models, an eye
      // rect and an int.
      this.pipelineSettings.Y(firstInts, colors, secondInts, faceModels, eyeRect, thirdInts, value);
   }

   public synchronized void Z0(int value) {
      this.pipelineSettings.W0(IntensityScaler.scaleToEngine(value));
   }

   public synchronized int Z1() {
      return this.pipelineSettings.g2();
   }

   public synchronized int Z2() {
      return this.pipelineSettings.g3();
   }

   public synchronized void a(int value) {
      this.pipelineSettings.a(value);
   }

   public synchronized void a0(int first, int second, UIFaceModelCacheVector faceModels, UIModelEyeRect eyeRect) {
      this.pipelineSettings.Z(first, second, faceModels, eyeRect);
   }

   public synchronized void a1(int value) {
      this.pipelineSettings.X0(value);
   }

   public synchronized int a2() {
      return this.pipelineSettings.h2();
   }

   public synchronized int a3() {
      return this.pipelineSettings.h3();
   }

   public synchronized void b(int value) {
      this.pipelineSettings.b(value);
   }

   public synchronized void b0(int first, int second, UIFaceModelCacheVector faceModels, UIModelEyeRect eyeRect) {
      this.pipelineSettings.a0(first, second, faceModels, eyeRect);
   }

   public synchronized void b1(boolean enabled) {
      this.pipelineSettings.Y0(enabled);
   }

   public synchronized int b2() {
      return this.pipelineSettings.i2();
   }

   public synchronized int b3() {
      return this.pipelineSettings.i3();
   }

   public synchronized void c(boolean enabled) {
      this.pipelineSettings.c(enabled);
   }

   public synchronized void c0(UIFaceModelCacheVector faceModels, UIIntPointVector points, UIFaceTattooColorVector tattooColors, UIBoolVector flags) {
      // c0 and o0 take the same four arguments but forward to b0 and n0. d0 takes the first three
      // of them and forwards to c0.
      this.pipelineSettings.b0(faceModels, points, tattooColors, flags);
   }

   public synchronized void c1(int value) {
      this.pipelineSettings.Z0(value);
   }

   public synchronized int c2() {
      return this.pipelineSettings.j2();
   }

   public synchronized int c3() {
      return this.pipelineSettings.j3();
   }

   public synchronized void d(int value, UIColor color, String firstText, String secondText, boolean enabled) {
      // Both strings, the colour, the int and the boolean reach the pipeline's d unchanged.
      this.pipelineSettings.d(value, color, firstText, secondText, enabled);
   }

   public synchronized void d0(UIFaceModelCacheVector faceModels, UIIntPointVector points, UIFaceTattooColorVector tattooColors) {
      this.pipelineSettings.c0(faceModels, points, tattooColors);
   }

   public synchronized void d1(int value) {
      this.pipelineSettings.c1(value);
   }

   public synchronized int d2() {
      return this.pipelineSettings.k2();
   }

   public synchronized void d3(UIFaceBrow firstBrow, UIFaceBrow secondBrow) {
      this.pipelineSettings.k3(firstBrow, secondBrow);
   }

   public synchronized void setMakeupCacheMode(VN_MakeupCacheMode mode) {
      this.pipelineSettings.e(mode);
   }

   public synchronized void e0(int value, UIIntVector firstInts, UIIntVector secondInts, UIColorVector colors, UIIntVector thirdInts, UIFaceModelCacheVector faceModels, UIIntPointVector points, UIBoolVector flags) {
      // Forwards eight arguments in the same order to d0, with its int vectors, colour vector,
      // face models, points and flags.
      this.pipelineSettings.d0(value, firstInts, secondInts, colors, thirdInts, faceModels, points, flags);
   }

   public synchronized void e1(int value) {
      this.pipelineSettings.d1(value);
   }

   public synchronized int e2() {
      return this.pipelineSettings.l2();
   }

   public synchronized int e3() {
      return this.pipelineSettings.l3();
   }

   public synchronized void f(int value) {
      this.pipelineSettings.f(value);
   }

   public synchronized void configFaceData(UIFaceRect faceRect, UIFaceAlignmentData alignmentData, @Nullable UIEyebrow3dEditPoints firstEditPoints, @Nullable UIEyebrow3dEditPoints secondEditPoints) {
      // In debug mode this logs an IllegalStateException as the stack trace source without
      // throwing it, so the face data is still applied. The log marks that face data changed on a
      // debug copy.
      if (this.debugMode) {
         Log.debugWithThrowable("BeautifierSetting", "configFaceData, setting=" + this, new IllegalStateException("Can't change face data when applying make up"));
      }

      // Nullable edit points are passed on as given.
      this.pipelineSettings.e0(faceRect, alignmentData, firstEditPoints, secondEditPoints);
      // Read back straight after the write, inside the same lock, so no other wrapper on this
      // instance can change the face data in between.
      UIBoolVector flags = this.pipelineSettings.getFaceDataFlags();
      // This check runs in every mode, not only in debug mode. If either of the first two flags is
      // false, it logs one line with a NotAnError stack trace. For example, true and false (a face
      // rect but no alignment data, by the log's labels) logs once, while true and true logs
      // nothing.
      if(!flags.get(0) || !flags.get(1)) {
         Log.debugWithThrowable("BeautifierSetting", "configFaceData source setting hasFaceRect=" + flags.get(0) + ", hasFaceAlignmentData=" + flags.get(1) + ", self=" + this, new NotAnError());
      }

   }

   public synchronized void setSmileMode(UISmileMode mode) {
      // Sets the smile mode through e1. No getter for the mode exists in this class.
      this.pipelineSettings.e1(mode);
   }

   public synchronized int f2() {
      return this.pipelineSettings.m2();
   }

   public synchronized int getPointyChin() {
      // Returns f3's rescaled value, not the raw result of m3. getPointyChinLeft and
      // getPointyChinRight do the same through g3 and h3.
      return f3();
   }

   public synchronized int f3() {
      // Reads m3 and converts it with IntensityScaler.scaleFromEngine, so the caller gets the
      // converted value rather than the stored one. g3 and h3 follow the same two steps with n3
      // and o3.
      return IntensityScaler.scaleFromEngine(this.pipelineSettings.m3());
   }

   // A copy made for applying makeup should be marked finished before it is collected.
   @Override
   public synchronized void finalize() throws Throwable {
      // Runs on the finalizer thread and takes this instance's lock like every other method. The
      // log fires only for a debug instance that was never passed to markFinished. Any Throwable
      // raised while building or writing the log is swallowed, so super.finalize always runs.
      try {
         if(this.debugMode && !this.finishing) {
            Log.debugWithThrowable("BeautifierSetting", "finalize, setting=" + this, new NotAnError());
         }
      } catch (Throwable ignored) {
      }

      // Reached on every path, because the try above cannot let anything escape.
      super.finalize();
   }

   public synchronized void g(int value) {
      this.pipelineSettings.g(value);
   }

   public synchronized void g0(int value) {
      this.pipelineSettings.f0(value);
   }

   public synchronized void g1(int value) {
      this.pipelineSettings.f1(value);
   }

   public synchronized int g2() {
      return this.pipelineSettings.n2();
   }

   public synchronized int getPointyChinLeft() {
      return g3();
   }

   public synchronized int g3() {
      return IntensityScaler.scaleFromEngine(this.pipelineSettings.n3());
   }

   public synchronized void h(int value) {
      this.pipelineSettings.h(value);
   }

   public synchronized void h0(int value) {
      this.pipelineSettings.g0(value);
   }

   public synchronized void h1(boolean enabled, int value) {
      // The boolean and the int reach g1 in the same order.
      this.pipelineSettings.g1(enabled, value);
   }

   public synchronized int h2() {
      return this.pipelineSettings.o2();
   }

   public synchronized int getPointyChinRight() {
      return h3();
   }

   public synchronized int h3() {
      return IntensityScaler.scaleFromEngine(this.pipelineSettings.o3());
   }

   public synchronized void i(int value) {
      this.pipelineSettings.i(value);
   }

   public synchronized void i0(int value) {
      this.pipelineSettings.h0(value);
   }

   public synchronized void i1(int value) {
      this.pipelineSettings.h1(value);
   }

   public synchronized int i2() {
      return this.pipelineSettings.p2();
   }

   public synchronized int i3() {
      return this.pipelineSettings.p3();
   }

   public synchronized void j(int value) {
      this.pipelineSettings.j(value);
   }

   public synchronized void j0(int value) {
      this.pipelineSettings.i0(value);
   }

   public synchronized void j1(int value) {
      this.pipelineSettings.i1(value);
   }

   public synchronized int j2() {
      return this.pipelineSettings.q2();
   }

   public synchronized int j3() {
      return this.pipelineSettings.q3();
   }

   public synchronized void k(int value, UIColor color) {
      // Forwards an int with a colour to k. m adds face models and an eye rect and forwards to m.
      this.pipelineSettings.k(value, color);
   }

   public synchronized void k0(int value) {
      this.pipelineSettings.j0(value);
   }

   public synchronized void k1(int value) {
      this.pipelineSettings.j1(value);
   }

   public synchronized int k2() {
      return this.pipelineSettings.r2();
   }

   public synchronized int k3() {
      return this.pipelineSettings.r3();
   }

   public synchronized void l(int value) {
      this.pipelineSettings.l(value);
   }

   public synchronized void l0(int value) {
      this.pipelineSettings.k0(value);
   }

   public synchronized void l1(int first, int second, int third, boolean firstFlag, YMKPrimitiveData.LipstickType engineType, boolean secondFlag, @ColorInt int firstColor, @ColorInt int secondColor, int fourth, int fifth, int sixth, int seventh, int eighth, AbstractMakeupState.ShimmerParams shimmer) {
      // Forwards the fourteen values to k1 in a different order: first, firstFlag, the engine
      // type's ordinal, secondFlag, firstColor, fourth, sixth, second, secondColor, fifth,
      // seventh, third, eighth, then the converted shimmer. For example, the second int parameter
      // lands in k1's eighth slot and third in its twelfth, so adding or moving a parameter must
      // keep this mapping.
      this.pipelineSettings.k1(first, firstFlag, engineType.ordinal(), secondFlag, firstColor, fourth, sixth, second, secondColor, fifth, seventh, third, eighth, shimmer.toUIShimmer());
   }

   public synchronized int l2() {
      return this.pipelineSettings.s2();
   }

   public synchronized int l3() {
      return this.pipelineSettings.s3();
   }

   public synchronized void m(int value, UIColor color, UIFaceModelCacheVector faceModels, UIModelEyeRect eyeRect) {
      this.pipelineSettings.m(value, color, faceModels, eyeRect);
   }

   public synchronized void m0(int value) {
      this.pipelineSettings.l0(value);
   }

   public synchronized void m1(int value) {
      this.pipelineSettings.l1(value);
   }

   public synchronized int m2() {
      return this.pipelineSettings.t2();
   }

   public synchronized int m3() {
      return this.pipelineSettings.t3();
   }

   public synchronized void n(int value) {
      this.pipelineSettings.n(value);
   }

   public synchronized void n0(int value) {
      this.pipelineSettings.m0(value);
   }

   public synchronized void n1(int value) {
      this.pipelineSettings.m1(value);
   }

   public synchronized int n2() {
      return this.pipelineSettings.u2();
   }

   public synchronized int n3() {
      return this.pipelineSettings.u3();
   }

   public synchronized void o(int first, int second, UIColorVector colors, UIFaceModelCacheVector firstFaceModels, UIFaceModelCacheVector secondFaceModels) {
      // Takes two separate face model caches and forwards them to o in order, after the two ints
      // and the colour vector.
      this.pipelineSettings.o(first, second, colors, firstFaceModels, secondFaceModels);
   }

   public synchronized void o0(UIFaceModelCacheVector faceModels, UIIntPointVector points, UIFaceTattooColorVector tattooColors, UIBoolVector flags) {
      this.pipelineSettings.n0(faceModels, points, tattooColors, flags);
   }

   public synchronized void o1(int value) {
      this.pipelineSettings.n1(value);
   }

   public synchronized int o2() {
      return this.pipelineSettings.v2();
   }

   public synchronized UIVenusPipelineSettings getPipelineSettings() {
      // Returns the field's own reference. The lock is held only while returning it, so later
      // calls on the result run without this instance's lock.
      return this.pipelineSettings;
   }

   public synchronized void p(int value) {
      this.pipelineSettings.p(value);
   }

   public synchronized void p0(int value) {
      this.pipelineSettings.o0(value);
   }

   public synchronized void p1(int value) {
      this.pipelineSettings.o1(value);
   }

   public synchronized int p2() {
      return this.pipelineSettings.w2();
   }

   public synchronized int p3() {
      return this.pipelineSettings.v3();
   }

   public synchronized void q(int value) {
      this.pipelineSettings.q(value);
   }

   public synchronized void q0(int value) {
      this.pipelineSettings.p0(value);
   }

   public synchronized void setWig(boolean firstFlag, boolean secondFlag, boolean thirdFlag, boolean fourthFlag, boolean fifthFlag, UITransform transform, UIWigColor color, UIFaceModelCacheVector faceModels, int first, int second, UIWigModelAnchor anchor, UIWigColoringMode coloringMode, boolean sixthFlag) {
      // Passes all thirteen wig arguments to p1 in the order received: six flags around the
      // transform, colour, face models, two ints, anchor and colouring mode.
      this.pipelineSettings.p1(firstFlag, secondFlag, thirdFlag, fourthFlag, fifthFlag, transform, color, faceModels, first, second, anchor, coloringMode, sixthFlag);
   }

   public synchronized int q2() {
      return this.pipelineSettings.x2();
   }

   public synchronized int q3() {
      return this.pipelineSettings.w3();
   }

   public synchronized void r(int value) {
      this.pipelineSettings.r(value);
   }

   public synchronized void r0(int value) {
      this.pipelineSettings.q0(value);
   }

   public synchronized void r1(UITransform transform) {
      // Forwards a transform to q1. t3 forwards a transform to z3.
      this.pipelineSettings.q1(transform);
   }

   public synchronized int r2() {
      return this.pipelineSettings.y2();
   }

   public synchronized int r3() {
      return this.pipelineSettings.x3();
   }

   public synchronized void s(int value) {
      this.pipelineSettings.s(value);
   }

   public synchronized void s0(int value) {
      this.pipelineSettings.r0(value);
   }

   public synchronized void s1() {
      this.pipelineSettings.v1(false);
   }

   public synchronized int s2() {
      return this.pipelineSettings.z2();
   }

   public synchronized void setWarpedWigImageInfo(UIWarpedWigImageInfo info) {
      // Wig data is spread over several setters: setWig, setWarpedWigImageInfo, setWigModelAnchor
      // and setWigEnabled each write their own part.
      this.pipelineSettings.y3(info);
   }

   public synchronized void t(int value) {
      this.pipelineSettings.t(value);
   }

   public synchronized void t0(int value) {
      this.pipelineSettings.s0(value);
   }

   public synchronized void t1() {
      this.pipelineSettings.w1(false);
   }

   public synchronized int t2() {
      return this.pipelineSettings.A2();
   }

   public synchronized void t3(UITransform transform) {
      this.pipelineSettings.z3(transform);
   }

   public synchronized void u(int value) {
      this.pipelineSettings.u(value);
   }

   public synchronized void u0(int value) {
      this.pipelineSettings.t0(value);
   }

   public synchronized void u1() {
      this.pipelineSettings.x1(false);
   }

   public synchronized int u2() {
      return this.pipelineSettings.B2();
   }

   public synchronized int u3() {
      return this.pipelineSettings.A3();
   }

   public synchronized void v(int value) {
      this.pipelineSettings.v(value);
   }

   public synchronized void v0(int value) {
      this.pipelineSettings.u0(value);
   }

   public synchronized void v1() {
      this.pipelineSettings.y1(false);
   }

   public synchronized UIEyebrowMode getEyebrowMode() {
      // The read side of setEyebrowMode, through C2.
      return this.pipelineSettings.C2();
   }

   public synchronized UIFaceModelCacheVector v3() {
      return this.pipelineSettings.B3();
   }

   public synchronized void w(int value) {
      this.pipelineSettings.w(value);
   }

   public synchronized void w0(int value) {
      this.pipelineSettings.s1(value);
   }

   public synchronized void w1() {
      this.pipelineSettings.z1(false);
   }

   public synchronized int w2() {
      return this.pipelineSettings.D2();
   }

   public synchronized void setWigModelAnchor(UIWigModelAnchor anchor) {
      this.pipelineSettings.C3(anchor);
   }

   public synchronized void x(int value) {
      this.pipelineSettings.x(value);
   }

   public synchronized void setFoundation(int value, UIColor color, UIFoundationIntensityMode intensityMode) {
      // Forwards the int, colour and intensity mode to v0 unchanged. The int is not passed through
      // IntensityScaler.
      this.pipelineSettings.v0(value, color, intensityMode);
   }

   public synchronized void x1() {
      this.pipelineSettings.A1(false);
   }

   public synchronized int x2() {
      return this.pipelineSettings.E2();
   }

   public synchronized boolean x3() {
      // x3, y3 and z3 return booleans from E3, F3 and G3.
      return this.pipelineSettings.E3();
   }

   public synchronized void y(int value) {
      this.pipelineSettings.y(value);
   }

   public synchronized void setPeltaRel(UIIntVector firstInts, UIIntVector secondInts, UIColorVector colors, UIPeltaRelMode mode, float first, float second, boolean enabled, float third, float fourth, float fifth, float sixth, int value, UIFaceModelCacheVector faceModels) {
      // Passes all thirteen arguments to w0 in the order received. The six floats sit in two runs,
      // split by the boolean, so argument positions matter when editing this call.
      this.pipelineSettings.w0(firstInts, secondInts, colors, mode, first, second, enabled, third, fourth, fifth, sixth, value, faceModels);
   }

   public synchronized void y1() {
      this.pipelineSettings.B1(false);
   }

   public synchronized int y2() {
      return this.pipelineSettings.F2();
   }

   public synchronized boolean y3() {
      return this.pipelineSettings.F3();
   }

   public synchronized void z(int value) {
      this.pipelineSettings.z(value);
   }

   public synchronized void z0(int value) {
      this.pipelineSettings.x0(value);
   }

   public synchronized void z1() {
      this.pipelineSettings.C1(false);
   }

   public synchronized int z2() {
      return this.pipelineSettings.G2();
   }

   public synchronized boolean z3() {
      return this.pipelineSettings.G3();
   }

   // Named reshape getters that ReshapeIntensityUnit.setFromDataEditor reads. The pointy chin trio
   // are the scaled getters f3, g3 and h3 (the ones matching the scaled setters X0, Y0 and Z0); the
   // other names hand on to the pipeline setting of the same name.

   public synchronized int getEyeEnlarge() {
      // setReshape's eyes argument is written through the pipeline's setEyeEnlarge, the setter
      // named like this getter. Each left or right variant is a separate call with its own lock
      // hold, so reading a pair can see another thread's update between the two reads.
      return this.pipelineSettings.getEyeEnlarge();
   }

   public synchronized int getEyeEnlargeLeft() {
      return this.pipelineSettings.getEyeEnlargeLeft();
   }

   public synchronized int getEyeEnlargeRight() {
      return this.pipelineSettings.getEyeEnlargeRight();
   }

   public synchronized int getFaceReshape() {
      // setReshape's face argument is written through setFaceReshape, the setter named like this
      // getter.
      return this.pipelineSettings.getFaceReshape();
   }

   public synchronized int getFaceReshapeLeft() {
      return this.pipelineSettings.getFaceReshapeLeft();
   }

   public synchronized int getFaceReshapeRight() {
      return this.pipelineSettings.getFaceReshapeRight();
   }

   public synchronized int getVShapeFace() {
      return this.pipelineSettings.getVShapeFace();
   }

   public synchronized int getVShapeFaceLeft() {
      return this.pipelineSettings.getVShapeFaceLeft();
   }

   public synchronized int getVShapeFaceRight() {
      return this.pipelineSettings.getVShapeFaceRight();
   }

   public synchronized int getSmile() {
      // Returns the pipeline's smile value. The smile mode set by setSmileMode is stored
      // separately.
      return this.pipelineSettings.getSmile();
   }

   public synchronized int getChinReshape() {
      // setReshape's chin argument goes to setChinReshape, the setter named like this getter.
      return this.pipelineSettings.getChinReshape();
   }

   public synchronized int getChinReshapeLeft() {
      return this.pipelineSettings.getChinReshapeLeft();
   }

   public synchronized int getChinReshapeRight() {
      return this.pipelineSettings.getChinReshapeRight();
   }

   public synchronized int getFaceWidth() {
      return this.pipelineSettings.getFaceWidth();
   }

   public synchronized int getAppleCheek() {
      return this.pipelineSettings.getAppleCheek();
   }

   public synchronized int getChinLength() {
      return this.pipelineSettings.getChinLength();
   }

   public synchronized int getCheekbones() {
      return this.pipelineSettings.getCheekbones();
   }

   public synchronized int getJaw() {
      return this.pipelineSettings.getJaw();
   }

   public synchronized int getForehead() {
      return this.pipelineSettings.getForehead();
   }

   public synchronized int getNoseSize() {
      // setReshape's nose argument is stored through setNoseSize, the setter named like this
      // getter.
      return this.pipelineSettings.getNoseSize();
   }

   public synchronized int getNoseLength() {
      return this.pipelineSettings.getNoseLength();
   }

   public synchronized int getNoseBridge() {
      return this.pipelineSettings.getNoseBridge();
   }

   public synchronized int getNoseTip() {
      return this.pipelineSettings.getNoseTip();
   }

   public synchronized int getNoseWing() {
      return this.pipelineSettings.getNoseWing();
   }

   public synchronized int getNoseWidth() {
      return this.pipelineSettings.getNoseWidth();
   }

   public synchronized int getEyeWidth() {
      return this.pipelineSettings.getEyeWidth();
   }

   public synchronized int getEyeHeight() {
      return this.pipelineSettings.getEyeHeight();
   }

   public synchronized int getEyeDistance() {
      return this.pipelineSettings.getEyeDistance();
   }

   public synchronized int getEyeSlant() {
      return this.pipelineSettings.getEyeSlant();
   }

   public synchronized int getEyePosition() {
      return this.pipelineSettings.getEyePosition();
   }

   public synchronized int getEyePositionLeft() {
      return this.pipelineSettings.getEyePositionLeft();
   }

   public synchronized int getEyePositionRight() {
      return this.pipelineSettings.getEyePositionRight();
   }

   public synchronized int getEyeInner() {
      return this.pipelineSettings.getEyeInner();
   }

   public synchronized int getEyeInnerLeft() {
      return this.pipelineSettings.getEyeInnerLeft();
   }

   public synchronized int getEyeInnerRight() {
      return this.pipelineSettings.getEyeInnerRight();
   }

   public synchronized int getEyeOuter() {
      return this.pipelineSettings.getEyeOuter();
   }

   public synchronized int getEyeOuterLeft() {
      return this.pipelineSettings.getEyeOuterLeft();
   }

   public synchronized int getEyeOuterRight() {
      return this.pipelineSettings.getEyeOuterRight();
   }

   public synchronized int getEyeUnder() {
      return this.pipelineSettings.getEyeUnder();
   }

   public synchronized int getEyeUnderLeft() {
      return this.pipelineSettings.getEyeUnderLeft();
   }

   public synchronized int getEyeUnderRight() {
      return this.pipelineSettings.getEyeUnderRight();
   }

   public synchronized int getEyeTail() {
      return this.pipelineSettings.getEyeTail();
   }

   public synchronized int getEyeTailLeft() {
      return this.pipelineSettings.getEyeTailLeft();
   }

   public synchronized int getEyeTailRight() {
      return this.pipelineSettings.getEyeTailRight();
   }

   public synchronized int getMouthSize() {
      return this.pipelineSettings.getMouthSize();
   }

   public synchronized int getMouthWidth() {
      return this.pipelineSettings.getMouthWidth();
   }

   public synchronized int getMouthHeight() {
      return this.pipelineSettings.getMouthHeight();
   }

   public synchronized int getMouthHeightUpper() {
      return this.pipelineSettings.getMouthHeightUpper();
   }

   public synchronized int getMouthHeightLower() {
      return this.pipelineSettings.getMouthHeightLower();
   }

   public synchronized int getLipPeak() {
      return this.pipelineSettings.getLipPeak();
   }

   public synchronized int getLipPlumperFullness() {
      // setReshape's lips argument is written through setLipPlumperFullness, the setter named like
      // this getter.
      return this.pipelineSettings.getLipPlumperFullness();
   }

   public synchronized int getLipPlumperWrinkless() {
      return this.pipelineSettings.getLipPlumperWrinkless();
   }

   public synchronized int getHeadSize() {
      return this.pipelineSettings.getHeadSize();
   }

   public synchronized int getFaceShorten() {
      return this.pipelineSettings.getFaceShorten();
   }

   public synchronized int getFaceLessen() {
      return this.pipelineSettings.getFaceLessen();
   }

   public synchronized int getFaceLessenLeft() {
      return this.pipelineSettings.getFaceLessenLeft();
   }

   public synchronized int getFaceLessenRight() {
      return this.pipelineSettings.getFaceLessenRight();
   }

   public synchronized int getFaceMiddle() {
      return this.pipelineSettings.getFaceMiddle();
   }

   public synchronized int getHeadTop() {
      return this.pipelineSettings.getHeadTop();
   }

   public synchronized int getNoseRootWidth() {
      return this.pipelineSettings.getNoseRootWidth();
   }

   public synchronized int getFaceTemple() {
      return this.pipelineSettings.getFaceTemple();
   }

   public synchronized int getFaceTempleLeft() {
      return this.pipelineSettings.getFaceTempleLeft();
   }

   public synchronized int getFaceTempleRight() {
      return this.pipelineSettings.getFaceTempleRight();
   }

   public synchronized int getPhiltrumLength() {
      return this.pipelineSettings.getPhiltrumLength();
   }

   public synchronized int getMouthPosition() {
      return this.pipelineSettings.getMouthPosition();
   }

   public synchronized int getValsavelShape() {
      // getValsavelShape through getValsavelForehead read five separate values. No setters with
      // these names exist in this class.
      return this.pipelineSettings.getValsavelShape();
   }

   public synchronized int getValsavelCheek() {
      return this.pipelineSettings.getValsavelCheek();
   }

   public synchronized int getValsavelEyes() {
      return this.pipelineSettings.getValsavelEyes();
   }

   public synchronized int getValsavelMouth() {
      return this.pipelineSettings.getValsavelMouth();
   }

   public synchronized int getValsavelForehead() {
      return this.pipelineSettings.getValsavelForehead();
   }

   // Wig, hair dye and eyebrow switches of the pipeline (BeautifierManager's passes), handed on.
   public synchronized boolean hasWig() {
      // hasWig and setWigEnabled are separate calls, so a check followed by a change is one step
      // only if the caller holds this instance's lock around both.
      return this.pipelineSettings.hasWig();
   }

   public synchronized void setWigEnabled(boolean enabled) {
      this.pipelineSettings.setWigEnabled(enabled);
   }

   public synchronized CImageBuffer getWigImage() {
      // Returns the image buffer object the pipeline hands back, read under the lock.
      return this.pipelineSettings.getWigImage();
   }

   public synchronized void refreshWigTransform() {
      // Takes no arguments and asks the pipeline to redo its wig transform from its own state.
      this.pipelineSettings.refreshWigTransform();
   }

   public synchronized boolean hasPeltaRel() {
      return this.pipelineSettings.hasPeltaRel();
   }

   public synchronized boolean hasEyebrows() {
      return this.pipelineSettings.hasEyebrows();
   }

   public synchronized boolean hasNewPlanData() {
      return this.pipelineSettings.hasNewPlanData();
   }

   /** What the pipeline reports after a run: its face data flags (face rect, alignment data). */
   public synchronized UIBoolVector getResultInfo() {
      // The same vector read by the copy constructor's debug log and by configFaceData. Indices 0
      // and 1 are what those logs label the face rect and alignment data flags.
      return this.pipelineSettings.getFaceDataFlags();
   }

   /** Whether any reshape is on (the pipeline's face, eye, nose or lip reshape switch). */
   public synchronized boolean hasReshape() {
      // Evaluates left to right and stops at the first switch that is on, so later switches are
      // not queried once one is true. All four off gives false.
      return this.pipelineSettings.isFaceReshapeEnabled() || this.pipelineSettings.isEyeReshapeEnabled()
              || this.pipelineSettings.isNoseReshapeEnabled() || this.pipelineSettings.isLipReshapeEnabled();
   }

   public synchronized void setReshape(int face, int chin, int nose, int eyes, int lips) {
      // Writes five values in a fixed order during one lock hold, so no other wrapper on this
      // instance sees a partly applied set. Values go in as given, without IntensityScaler. For
      // example, setReshape(10, 0, 5, 20, 0) stores 10 as face reshape, 0 as chin, 5 as nose size,
      // 20 as eye enlarge and 0 as lip plumper fullness.
      this.pipelineSettings.setFaceReshape(face);
      this.pipelineSettings.setChinReshape(chin);
      this.pipelineSettings.setNoseSize(nose);
      this.pipelineSettings.setEyeEnlarge(eyes);
      this.pipelineSettings.setLipPlumperFullness(lips);
   }

   /** Whether the cutout was changed; false until a cutout edit sets it. */
   public static final class CutoutSetting {
      /**
       * False after the default constructor. The copy constructor copies it by value, and
       * setChanged overwrites it.
       */
      private boolean changed;

      public CutoutSetting() {
      }

      public CutoutSetting(CutoutSetting source) {
         // A null source throws NullPointerException here.
         this.changed = source.changed;
      }

      public boolean isChanged() {
         return changed;
      }

      public void setChanged(boolean changed) {
         // Unsynchronized: the flag holders take no lock, so threads sharing one must order their
         // access themselves.
         this.changed = changed;
      }
   }

   /** Whether the global settings were modified; false: no edit marks it. */
   public static final class GlobalSetting {
      /**
       * Written only by a constructor: false by default, or carried over from source. There is no
       * setter.
       */
      private boolean modified;

      public GlobalSetting() {
      }

      public GlobalSetting(GlobalSetting source) {
         // A null source throws NullPointerException here.
         this.modified = source.modified;
      }

      public boolean isModified() {
         return modified;
      }
   }

   /** Whether the local settings hold changes; false: no edit marks it. */
   public static final class LocalSetting {
      /**
       * Written only by a constructor: false by default, or carried over from source. There is no
       * setter.
       */
      private boolean changes;

      public LocalSetting() {
      }

      public LocalSetting(LocalSetting source) {
         // A null source throws NullPointerException here.
         this.changes = source.changes;
      }

      public boolean hasChanges() {
         return changes;
      }
   }
}
