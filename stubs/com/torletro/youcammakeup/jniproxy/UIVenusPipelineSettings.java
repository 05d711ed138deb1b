// Plain stand-in for the native engine's Java proxy: the native library is not available.
package com.torletro.youcammakeup.jniproxy;

/** Settings handed to the native makeup pipeline, which is not available: nothing reads them back. */
public class UIVenusPipelineSettings {
    public UIVenusPipelineSettings() {
    }

    public UIVenusPipelineSettings(UIVenusPipelineSettings other) {
    }

    public static long nativePointerOf(UIVenusPipelineSettings obj) {
        return 0;
    }

    public void setParams(int livecamConfig, int orientation, UIColor clearColor, UIFaceModelCacheVector modelCache,
            UIModelBrowEngineRect modelBrowRect, UIModelBrowEngineRect modelBasicBrowRect,
            UIModelBrowEngineRect modelBasicEyeRect, UIModelBrowEngineRect modelUpper, UIModelBrowEngineRect modelLower,
            UIEyebrowMode browMode, int browThickness, UIFaceBrow leftOriginalBrow, UIFaceBrow rightOriginalBrow,
            int detailLowLevel, int detailHighLevel, int thinFaceShiftGrowth, int redEyeStartThresholdGrowth,
            int redEyeEndThresholdGrowth, int eyeInnerSizeGrowth, int eyeOuterSizeGrowth, int noiseReductionFactorGrowth,
            boolean antiAliasing, boolean showStaticEye, boolean showVirtualPupilHole) {
    }

    // Members the app calls under the proxy's own short names; the engine is absent, so a setter
    // keeps nothing and a getter gives an empty value.
    public void A(int arg0) {
    }

    public void y0(int arg0) {
    }

    public void D1(boolean arg0) {
    }

    public int H2() {
        return 0;
    }

    public VN_MakeupCacheMode H3() {
        return null;
    }

    public void B(int arg0) {
    }

    public void z0(int arg0) {
    }

    public void E1(boolean arg0) {
    }

    public int I2() {
        return 0;
    }

    public UIEyebrow3dEditPoints getLeftEyebrow3dPoints() {
        return new UIEyebrow3dEditPoints();
    }

    public void C(int arg0) {
    }

    public void A0(boolean arg0) {
    }

    public void F1(boolean arg0) {
    }

    public int J2() {
        return 0;
    }

    public UIEyebrow3dEditPoints getRightEyebrow3dPoints() {
        return new UIEyebrow3dEditPoints();
    }

    public void D(int arg0) {
    }

    public void B0(int arg0) {
    }

    public void G1(boolean arg0) {
    }

    public int K2() {
        return 0;
    }

    public UIFaceRect getFaceRect() {
        return new UIFaceRect();
    }

    public void E(int arg0) {
    }

    public void C0(int arg0) {
    }

    public void H1(boolean arg0) {
    }

    public int L2() {
        return 0;
    }

    public UIFaceAlignmentData getAlignmentData() {
        return new UIFaceAlignmentData();
    }

    public void F(int arg0) {
    }

    public void a1(int arg0) {
    }

    public void I1(boolean arg0) {
    }

    public int M2() {
        return 0;
    }

    public void M3(boolean arg0) {
    }

    public void G(int arg0) {
    }

    public void b1(int arg0) {
    }

    public void J1(boolean arg0) {
    }

    public int N2() {
        return 0;
    }

    public void N3(boolean arg0) {
    }

    public void H(int arg0) {
    }

    public void D0(int arg0) {
    }

    public void K1(boolean arg0) {
    }

    public int O2() {
        return 0;
    }

    public void O3(UIEyebrowMode arg0) {
    }

    public void I(int arg0) {
    }

    public void E0(int arg0) {
    }

    public int P2() {
        return 0;
    }

    public void J(int arg0) {
    }

    public void F0(int arg0) {
    }

    public int L1() {
        return 0;
    }

    public int Q2() {
        return 0;
    }

    public void K(int arg0) {
    }

    public void G0(boolean arg0) {
    }

    public int N1() {
        return 0;
    }

    public int R2() {
        return 0;
    }

    public void r1(int arg0) {
    }

    public void I0(int arg0) {
    }

    public int O1() {
        return 0;
    }

    public int S2() {
        return 0;
    }

    public void J0(int arg0) {
    }

    public int P1() {
        return 0;
    }

    public int T2() {
        return 0;
    }

    public void M(UIFaceBrow arg0, UIFaceBrow arg1) {
    }

    public void t1(int arg0) {
    }

    public int Q1() {
        return 0;
    }

    public boolean U2() {
        return false;
    }

    public void N(int arg0, int arg1, UIFaceModelCacheVector arg2, UIModelEyeRect arg3) {
    }

    public void K0(int arg0) {
    }

    public int R1() {
        return 0;
    }

    public int V2() {
        return 0;
    }

    public void O(int arg0, int arg1, UIFaceModelCacheVector arg2, UIModelEyeRect arg3) {
    }

    public void L0(int arg0) {
    }

    public boolean S1() {
        return false;
    }

    public int W2() {
        return 0;
    }

    public void P(int arg0, UIColor arg1, UIFaceModelCacheVector arg2, UIModelEyeRect arg3, int arg4) {
    }

    public void M0(int arg0) {
    }

    public boolean T1() {
        return false;
    }

    public int X2() {
        return 0;
    }

    public void Q(int arg0, int arg1, UIFaceModelCacheVector arg2, UIModelEyeRect arg3) {
    }

    public void N0(int arg0) {
    }

    public boolean W1() {
        return false;
    }

    public int Y2() {
        return 0;
    }

    public void R(int arg0, int arg1, UIFaceModelCacheVector arg2, UIModelEyeRect arg3) {
    }

    public void O0(int arg0) {
    }

    public boolean Y1() {
        return false;
    }

    public int Z2() {
        return 0;
    }

    public void S() {
    }

    public void P0(int arg0) {
    }

    public boolean a2() {
        return false;
    }

    public int a3() {
        return 0;
    }

    public void T(int arg0, int arg1, UIFaceModelCacheVector arg2, UIModelEyeRect arg3) {
    }

    public void Q0(int arg0) {
    }

    public UIColorVector b2() {
        return null;
    }

    public int b3() {
        return 0;
    }

    public void U(int arg0, int arg1, UIFaceModelCacheVector arg2, UIModelEyeRect arg3) {
    }

    public void R0(int arg0) {
    }

    public int c2() {
        return 0;
    }

    public int c3() {
        return 0;
    }

    public void V(int arg0, UIColor arg1, UIFaceModelCacheVector arg2, UIModelEyeRect arg3, int arg4) {
    }

    public void S0(int arg0, boolean arg1, int arg2, int arg3, int arg4, int arg5, int arg6, UIShimmer arg7) {
    }

    public UIFaceModelCacheVector d2() {
        return null;
    }

    public int d3() {
        return 0;
    }

    public void W(int arg0, int arg1, UIFaceModelCacheVector arg2, UIModelEyeRect arg3) {
    }

    public void U0(int arg0) {
    }

    public UIFaceModelCacheVector e2() {
        return null;
    }

    public int e3() {
        return 0;
    }

    public void X(int arg0, int arg1, UIFaceModelCacheVector arg2, UIModelEyeRect arg3) {
    }

    public void V0(int arg0) {
    }

    public int f2() {
        return 0;
    }

    public int f3() {
        return 0;
    }

    public void Y(UIIntVector arg0, UIColorVector arg1, UIIntVector arg2, UIFaceModelCacheVector arg3, UIModelEyeRect arg4, UIIntVector arg5, int arg6) {
    }

    public void W0(int arg0) {
    }

    public int g2() {
        return 0;
    }

    public int g3() {
        return 0;
    }

    public void a(int arg0) {
    }

    public void Z(int arg0, int arg1, UIFaceModelCacheVector arg2, UIModelEyeRect arg3) {
    }

    public void X0(int arg0) {
    }

    public int h2() {
        return 0;
    }

    public int h3() {
        return 0;
    }

    public void b(int arg0) {
    }

    public void a0(int arg0, int arg1, UIFaceModelCacheVector arg2, UIModelEyeRect arg3) {
    }

    public void Y0(boolean arg0) {
    }

    public int i2() {
        return 0;
    }

    public int i3() {
        return 0;
    }

    public void c(boolean arg0) {
    }

    public void b0(UIFaceModelCacheVector arg0, UIIntPointVector arg1, UIFaceTattooColorVector arg2, UIBoolVector arg3) {
    }

    public void Z0(int arg0) {
    }

    public int j2() {
        return 0;
    }

    public int j3() {
        return 0;
    }

    public void d(int arg0, UIColor arg1, String arg2, String arg3, boolean arg4) {
    }

    public void c0(UIFaceModelCacheVector arg0, UIIntPointVector arg1, UIFaceTattooColorVector arg2) {
    }

    public void c1(int arg0) {
    }

    public int k2() {
        return 0;
    }

    public void k3(UIFaceBrow arg0, UIFaceBrow arg1) {
    }

    public void e(VN_MakeupCacheMode arg0) {
    }

    public void d0(int arg0, UIIntVector arg1, UIIntVector arg2, UIColorVector arg3, UIIntVector arg4, UIFaceModelCacheVector arg5, UIIntPointVector arg6, UIBoolVector arg7) {
    }

    public void d1(int arg0) {
    }

    public int l2() {
        return 0;
    }

    public int l3() {
        return 0;
    }

    public void f(int arg0) {
    }

    public void e0(UIFaceRect arg0, UIFaceAlignmentData arg1, UIEyebrow3dEditPoints arg2, UIEyebrow3dEditPoints arg3) {
    }

    /** Whether a face rect (index 0) and alignment data (index 1) were handed in: the stand-in keeps none. */
    public UIBoolVector getFaceDataFlags() {
        UIBoolVector flags = new UIBoolVector();
        flags.add(false);
        flags.add(false);
        return flags;
    }

    public void e1(UISmileMode arg0) {
    }

    public int m2() {
        return 0;
    }

    public int m3() {
        return 0;
    }

    public void g(int arg0) {
    }

    public void f0(int arg0) {
    }

    public void f1(int arg0) {
    }

    public int n2() {
        return 0;
    }

    public int n3() {
        return 0;
    }

    public void h(int arg0) {
    }

    public void g0(int arg0) {
    }

    public void g1(boolean arg0, int arg1) {
    }

    public int o2() {
        return 0;
    }

    public int o3() {
        return 0;
    }

    public void i(int arg0) {
    }

    public void h0(int arg0) {
    }

    public void h1(int arg0) {
    }

    public int p2() {
        return 0;
    }

    public int p3() {
        return 0;
    }

    public void j(int arg0) {
    }

    public void i0(int arg0) {
    }

    public void i1(int arg0) {
    }

    public int q2() {
        return 0;
    }

    public int q3() {
        return 0;
    }

    public void k(int arg0, UIColor arg1) {
    }

    public void j0(int arg0) {
    }

    public void j1(int arg0) {
    }

    public int r2() {
        return 0;
    }

    public int r3() {
        return 0;
    }

    public void l(int arg0) {
    }

    public void k0(int arg0) {
    }

    public void k1(int arg0, boolean arg1, int arg2, boolean arg3, int arg4, int arg5, int arg6, int arg7, int arg8, int arg9, int arg10, int arg11, int arg12, UIShimmer arg13) {
    }

    public int s2() {
        return 0;
    }

    public int s3() {
        return 0;
    }

    public void m(int arg0, UIColor arg1, UIFaceModelCacheVector arg2, UIModelEyeRect arg3) {
    }

    public void l0(int arg0) {
    }

    public void l1(int arg0) {
    }

    public int t2() {
        return 0;
    }

    public int t3() {
        return 0;
    }

    public void n(int arg0) {
    }

    public void m0(int arg0) {
    }

    public void m1(int arg0) {
    }

    public int u2() {
        return 0;
    }

    public int u3() {
        return 0;
    }

    public void o(int arg0, int arg1, UIColorVector arg2, UIFaceModelCacheVector arg3, UIFaceModelCacheVector arg4) {
    }

    public void n0(UIFaceModelCacheVector arg0, UIIntPointVector arg1, UIFaceTattooColorVector arg2, UIBoolVector arg3) {
    }

    public void n1(int arg0) {
    }

    public int v2() {
        return 0;
    }

    public void p(int arg0) {
    }

    public void o0(int arg0) {
    }

    public void o1(int arg0) {
    }

    public int w2() {
        return 0;
    }

    public int v3() {
        return 0;
    }

    public void q(int arg0) {
    }

    public void p0(int arg0) {
    }

    public void p1(boolean arg0, boolean arg1, boolean arg2, boolean arg3, boolean arg4, UITransform arg5, UIWigColor arg6, UIFaceModelCacheVector arg7, int arg8, int arg9, UIWigModelAnchor arg10, UIWigColoringMode arg11, boolean arg12) {
    }

    public int x2() {
        return 0;
    }

    public int w3() {
        return 0;
    }

    public void r(int arg0) {
    }

    public void q0(int arg0) {
    }

    public void q1(UITransform arg0) {
    }

    public int y2() {
        return 0;
    }

    public int x3() {
        return 0;
    }

    public void s(int arg0) {
    }

    public void r0(int arg0) {
    }

    public void v1(boolean arg0) {
    }

    public int z2() {
        return 0;
    }

    public void y3(UIWarpedWigImageInfo arg0) {
    }

    public void t(int arg0) {
    }

    public void s0(int arg0) {
    }

    public void w1(boolean arg0) {
    }

    public int A2() {
        return 0;
    }

    public void z3(UITransform arg0) {
    }

    public void u(int arg0) {
    }

    public void t0(int arg0) {
    }

    public void x1(boolean arg0) {
    }

    public int B2() {
        return 0;
    }

    public int A3() {
        return 0;
    }

    public void v(int arg0) {
    }

    public void u0(int arg0) {
    }

    public void y1(boolean arg0) {
    }

    public UIEyebrowMode C2() {
        return null;
    }

    public UIFaceModelCacheVector B3() {
        return null;
    }

    public void w(int arg0) {
    }

    public void s1(int arg0) {
    }

    public void z1(boolean arg0) {
    }

    public int D2() {
        return 0;
    }

    public void C3(UIWigModelAnchor arg0) {
    }

    public void x(int arg0) {
    }

    public void v0(int arg0, UIColor arg1, UIFoundationIntensityMode arg2) {
    }

    public void A1(boolean arg0) {
    }

    public int E2() {
        return 0;
    }

    public boolean E3() {
        return false;
    }

    public void y(int arg0) {
    }

    public void w0(UIIntVector arg0, UIIntVector arg1, UIColorVector arg2, UIPeltaRelMode arg3, float arg4, float arg5, boolean arg6, float arg7, float arg8, float arg9, float arg10, int arg11, UIFaceModelCacheVector arg12) {
    }

    public void B1(boolean arg0) {
    }

    public int F2() {
        return 0;
    }

    public boolean F3() {
        return false;
    }

    public void z(int arg0) {
    }

    public void x0(int arg0) {
    }

    public void C1(boolean arg0) {
    }

    public int G2() {
        return 0;
    }

    public boolean G3() {
        return false;
    }

    public boolean isFaceReshapeEnabled() {
        return false;
    }

    public boolean isEyeReshapeEnabled() {
        return false;
    }

    public boolean isNoseReshapeEnabled() {
        return false;
    }

    public boolean isLipReshapeEnabled() {
        return false;
    }

    // Reshape intensities (ReshapeIntensityUnit.apply); without the engine nothing keeps them.
    public void setEyeEnlarge(int value) {
    }

    public void setEyeEnlargeLeft(int value) {
    }

    public void setEyeEnlargeRight(int value) {
    }

    public void setFaceReshape(int value) {
    }

    public void setFaceReshapeLeft(int value) {
    }

    public void setFaceReshapeRight(int value) {
    }

    public void setVShapeFace(int value) {
    }

    public void setVShapeFaceLeft(int value) {
    }

    public void setVShapeFaceRight(int value) {
    }

    public void setSmile(int value) {
    }

    // The pointy chin trio: the proxy's scaled setters U0, V0 and W0 (BeautifySetting's X0, Y0, Z0).
    public void setPointyChin(int value) {
        U0(value);
    }

    public void setPointyChinLeft(int value) {
        V0(value);
    }

    public void setPointyChinRight(int value) {
        W0(value);
    }

    public void setChinReshape(int value) {
    }

    public void setChinReshapeLeft(int value) {
    }

    public void setChinReshapeRight(int value) {
    }

    public void setFaceWidth(int value) {
    }

    public void setAppleCheek(int value) {
    }

    public void setChinLength(int value) {
    }

    public void setCheekbones(int value) {
    }

    public void setJaw(int value) {
    }

    public void setForehead(int value) {
    }

    public void setNoseSize(int value) {
    }

    public void setNoseLength(int value) {
    }

    public void setNoseBridge(int value) {
    }

    public void setNoseTip(int value) {
    }

    public void setNoseWing(int value) {
    }

    public void setNoseWidth(int value) {
    }

    public void setEyeWidth(int value) {
    }

    public void setEyeHeight(int value) {
    }

    public void setEyeDistance(int value) {
    }

    public void setEyeSlant(int value) {
    }

    public void setEyePosition(int value) {
    }

    public void setEyePositionLeft(int value) {
    }

    public void setEyePositionRight(int value) {
    }

    public void setEyeInner(int value) {
    }

    public void setEyeInnerLeft(int value) {
    }

    public void setEyeInnerRight(int value) {
    }

    public void setEyeOuter(int value) {
    }

    public void setEyeOuterLeft(int value) {
    }

    public void setEyeOuterRight(int value) {
    }

    public void setEyeUnder(int value) {
    }

    public void setEyeUnderLeft(int value) {
    }

    public void setEyeUnderRight(int value) {
    }

    public void setEyeTail(int value) {
    }

    public void setEyeTailLeft(int value) {
    }

    public void setEyeTailRight(int value) {
    }

    public void setMouthSize(int value) {
    }

    public void setMouthWidth(int value) {
    }

    public void setMouthHeight(int value) {
    }

    public void setMouthHeightUpper(int value) {
    }

    public void setMouthHeightLower(int value) {
    }

    public void setLipPeak(int value) {
    }

    public void setLipPlumperFullness(int value) {
    }

    public void setLipPlumperWrinkless(int value) {
    }

    public void setHeadSize(int value) {
    }

    public void setFaceMiddle(int value) {
    }

    public void setFaceShorten(int value) {
    }

    public void setFaceLessen(int value) {
    }

    public void setFaceLessenLeft(int value) {
    }

    public void setFaceLessenRight(int value) {
    }

    public void setHeadTop(int value) {
    }

    public void setNoseRootWidth(int value) {
    }

    public void setFaceTemple(int value) {
    }

    public void setFaceTempleLeft(int value) {
    }

    public void setFaceTempleRight(int value) {
    }

    public void setPhiltrumLength(int value) {
    }

    public void setMouthPosition(int value) {
    }

    public void setValsavelShape(int value) {
    }

    public void setValsavelCheek(int value) {
    }

    public void setValsavelEyes(int value) {
    }

    public void setValsavelMouth(int value) {
    }

    public void setValsavelForehead(int value) {
    }

    // Reshape intensities read back by BeautifySetting's named getters; without the engine nothing keeps them.
    public int getEyeEnlarge() {
        return 0;
    }

    public int getEyeEnlargeLeft() {
        return 0;
    }

    public int getEyeEnlargeRight() {
        return 0;
    }

    public int getFaceReshape() {
        return 0;
    }

    public int getFaceReshapeLeft() {
        return 0;
    }

    public int getFaceReshapeRight() {
        return 0;
    }

    public int getVShapeFace() {
        return 0;
    }

    public int getVShapeFaceLeft() {
        return 0;
    }

    public int getVShapeFaceRight() {
        return 0;
    }

    public int getSmile() {
        return 0;
    }

    public int getChinReshape() {
        return 0;
    }

    public int getChinReshapeLeft() {
        return 0;
    }

    public int getChinReshapeRight() {
        return 0;
    }

    public int getFaceWidth() {
        return 0;
    }

    public int getAppleCheek() {
        return 0;
    }

    public int getChinLength() {
        return 0;
    }

    public int getCheekbones() {
        return 0;
    }

    public int getJaw() {
        return 0;
    }

    public int getForehead() {
        return 0;
    }

    public int getNoseSize() {
        return 0;
    }

    public int getNoseLength() {
        return 0;
    }

    public int getNoseBridge() {
        return 0;
    }

    public int getNoseTip() {
        return 0;
    }

    public int getNoseWing() {
        return 0;
    }

    public int getNoseWidth() {
        return 0;
    }

    public int getEyeWidth() {
        return 0;
    }

    public int getEyeHeight() {
        return 0;
    }

    public int getEyeDistance() {
        return 0;
    }

    public int getEyeSlant() {
        return 0;
    }

    public int getEyePosition() {
        return 0;
    }

    public int getEyePositionLeft() {
        return 0;
    }

    public int getEyePositionRight() {
        return 0;
    }

    public int getEyeInner() {
        return 0;
    }

    public int getEyeInnerLeft() {
        return 0;
    }

    public int getEyeInnerRight() {
        return 0;
    }

    public int getEyeOuter() {
        return 0;
    }

    public int getEyeOuterLeft() {
        return 0;
    }

    public int getEyeOuterRight() {
        return 0;
    }

    public int getEyeUnder() {
        return 0;
    }

    public int getEyeUnderLeft() {
        return 0;
    }

    public int getEyeUnderRight() {
        return 0;
    }

    public int getEyeTail() {
        return 0;
    }

    public int getEyeTailLeft() {
        return 0;
    }

    public int getEyeTailRight() {
        return 0;
    }

    public int getMouthSize() {
        return 0;
    }

    public int getMouthWidth() {
        return 0;
    }

    public int getMouthHeight() {
        return 0;
    }

    public int getMouthHeightUpper() {
        return 0;
    }

    public int getMouthHeightLower() {
        return 0;
    }

    public int getLipPeak() {
        return 0;
    }

    public int getLipPlumperFullness() {
        return 0;
    }

    public int getLipPlumperWrinkless() {
        return 0;
    }

    public int getHeadSize() {
        return 0;
    }

    public int getFaceShorten() {
        return 0;
    }

    public int getFaceLessen() {
        return 0;
    }

    public int getFaceLessenLeft() {
        return 0;
    }

    public int getFaceLessenRight() {
        return 0;
    }

    public int getFaceMiddle() {
        return 0;
    }

    public int getHeadTop() {
        return 0;
    }

    public int getNoseRootWidth() {
        return 0;
    }

    public int getFaceTemple() {
        return 0;
    }

    public int getFaceTempleLeft() {
        return 0;
    }

    public int getFaceTempleRight() {
        return 0;
    }

    public int getPhiltrumLength() {
        return 0;
    }

    public int getMouthPosition() {
        return 0;
    }

    public int getValsavelShape() {
        return 0;
    }

    public int getValsavelCheek() {
        return 0;
    }

    public int getValsavelEyes() {
        return 0;
    }

    public int getValsavelMouth() {
        return 0;
    }

    public int getValsavelForehead() {
        return 0;
    }

    // Wig, hair dye and eyebrow switches, the plan-data mark and the wig image of the pipeline
    // (BeautifySetting); without the engine none is on and nothing is held.
    public boolean hasWig() {
        return false;
    }

    public void setWigEnabled(boolean enabled) {
    }

    public CImageBuffer getWigImage() {
        return null;
    }

    public void refreshWigTransform() {
    }

    public boolean hasPeltaRel() {
        return false;
    }

    public boolean hasEyebrows() {
        return false;
    }

    public boolean hasNewPlanData() {
        return false;
    }
}
