/*
 * Turns a transition name into a ProgressTransition filter. A name in the built-in list goes
 * through a switch that picks a dedicated filter class, often loading a .glsl asset through
 * EncryptShaderUtil and passing direction or style arguments. Any other name is treated as the
 * shader asset pulsely/transitions/<name>.glsl, wrapped in a plain ProgressTransition.
 * createTransition is the entry point that adds fallbacks: a null name gives null, and a name that
 * yields no filter becomes a PassThroughTransition.
 */
package com.prilaren.pluggingartifacts.manager;

import android.text.TextUtils;

import com.prilaren.pluggingartifacts.video.transition.AngleWipeTransition;
import com.prilaren.pluggingartifacts.video.transition.AspectRatioTransition;
import com.prilaren.pluggingartifacts.video.transition.BlindsTransition;
import com.prilaren.pluggingartifacts.video.transition.ClockwipeTransition;
import com.prilaren.pluggingartifacts.video.transition.ExponentialEaseTransition;
import com.prilaren.pluggingartifacts.video.transition.GlitchTransition;
import com.prilaren.pluggingartifacts.video.transition.HyperTranslationDirection;
import com.prilaren.pluggingartifacts.video.transition.KnockAsideTransition;
import com.prilaren.pluggingartifacts.video.transition.OuterRotateTransition;
import com.prilaren.pluggingartifacts.video.transition.PassThroughTransition;
import com.prilaren.pluggingartifacts.video.transition.ProgressTransition;
import com.prilaren.pluggingartifacts.video.transition.RotateFlipTransition;
import com.prilaren.pluggingartifacts.video.transition.SplitTransition;
import com.prilaren.utils.EncryptShaderUtil;

import java.util.ArrayList;
import java.util.List;

public class TransitionFactory {

    // Transitions with dedicated filter classes; any other name is loaded as a plain shader.
    public static final List<String> BUILTIN_TRANSITIONS = new ArrayList<>();

    static {
        // Every name here has a matching case in createBuiltinFilter. A name added here without a
        // case would make createBuiltinFilter return null, and createTransition would then fall
        // back to a pass-through.
        BUILTIN_TRANSITIONS.add("SplitVTransitionFilter");
        BUILTIN_TRANSITIONS.add("SplitHTransitionFilter");
        BUILTIN_TRANSITIONS.add("HGYRGBGlitchTransitionFilter");
        BUILTIN_TRANSITIONS.add("Flip3DLTransitionFilter");
        BUILTIN_TRANSITIONS.add("Flip3DRTransitionFilter");
        BUILTIN_TRANSITIONS.add("Flip3DUTransitionFilter");
        BUILTIN_TRANSITIONS.add("Flip3DDTransitionFilter");
        BUILTIN_TRANSITIONS.add("Flip3DScaleLTransitionFilter");
        BUILTIN_TRANSITIONS.add("Flip3DScaleRTransitionFilter");
        BUILTIN_TRANSITIONS.add("Flip3DScaleUTransitionFilter");
        BUILTIN_TRANSITIONS.add("Flip3DScaleDTransitionFilter");
        BUILTIN_TRANSITIONS.add("HyperTranslationLTransitionFilter");
        BUILTIN_TRANSITIONS.add("HyperTranslationUTransitionFilter");
        BUILTIN_TRANSITIONS.add("HyperTranslationRTransitionFilter");
        BUILTIN_TRANSITIONS.add("HyperTranslationDTransitionFilter");
        BUILTIN_TRANSITIONS.add("HyperTranslationDRTransitionFilter");
        BUILTIN_TRANSITIONS.add("HyperTranslationDLTransitionFilter");
        BUILTIN_TRANSITIONS.add("HyperTranslationULTransitionFilter");
        BUILTIN_TRANSITIONS.add("HyperTranslationURTransitionFilter");
        BUILTIN_TRANSITIONS.add("HGYZoomSliceHTransitionFilter");
        BUILTIN_TRANSITIONS.add("HGYZoomSliceVTransitionFilter");
        BUILTIN_TRANSITIONS.add("AntiClockwipeTransitionFilter");
        BUILTIN_TRANSITIONS.add("HGYGridGlitchTransitionFilter");
        BUILTIN_TRANSITIONS.add("HGYSliceSlant2ULTransitionFilter");
        BUILTIN_TRANSITIONS.add("TranslationLeftTransition");
        BUILTIN_TRANSITIONS.add("TranslationRightTransition");
        BUILTIN_TRANSITIONS.add("OutRotateTransition");
        BUILTIN_TRANSITIONS.add("KnockAsideTransitionFilter");
        BUILTIN_TRANSITIONS.add("HGYRotateSliceCTransitionFilter");
    }

    /**
     * Only a null name returns null. For example, a name that is not built in and has no asset
     * goes through createFilter and loadShaderTransition, gets null back, and ends as a
     * PassThroughTransition.
     */
    public static ProgressTransition createTransition(String transition) {
        if (transition == null) {
            return null;
        }
        ProgressTransition filter = createFilter(transition);
        if (filter == null) {
            filter = new PassThroughTransition();
        }
        return filter;
    }

    public static ProgressTransition createFilter(String transition) {
        // List.contains compares with equals, so the match is exact and case-sensitive.
        // "splitvtransitionfilter" would miss and be looked up as a shader file instead.
        if (BUILTIN_TRANSITIONS.contains(transition)) {
            return createBuiltinFilter(transition);
        }
        return loadShaderTransition(transition);
    }

    public static ProgressTransition loadShaderTransition(String transition) {
        // For example, the name "Fade" resolves to the asset pulsely/transitions/Fade.glsl.
        String shaderPath = "pulsely/transitions/" + transition + ".glsl";
        String shader = EncryptShaderUtil.instance.getShaderStringFromAsset(shaderPath);
        // A null or empty string from the loader counts as missing and yields null rather than a
        // filter.
        return TextUtils.isEmpty(shader) ? null : new ProgressTransition(shader);
    }

    /**
     * Returns null for any name without a case. Unlike loadShaderTransition, the shader-based
     * cases here do not check the loaded string before passing it to the constructor.
     */
    public static ProgressTransition createBuiltinFilter(String transition) {
        String shader;
        ProgressTransition filter = null;
        switch (transition) {
            // Both split names load the same shader and differ only in the int argument: 1 for the
            // V name, 0 for the H name.
            case "SplitVTransitionFilter":
                shader = EncryptShaderUtil.instance.getShaderStringFromAsset("pulsely/transitions/SplitTransition1.glsl");
                filter = new SplitTransition(shader, 1);
                break;
            case "SplitHTransitionFilter":
                shader = EncryptShaderUtil.instance.getShaderStringFromAsset("pulsely/transitions/SplitTransition1.glsl");
                filter = new SplitTransition(shader, 0);
                break;
            case "HGYRGBGlitchTransitionFilter": {
                shader = EncryptShaderUtil.instance.getShaderStringFromAsset("pulsely/transitions/RGBGlitchTransition.glsl");
                // The RGB and grid glitch cases use different shaders but the same 0.0f and 1.0f
                // arguments.
                filter = new GlitchTransition(shader, 0.0f, 1.0f);
            }
            break;
            case "HGYGridGlitchTransitionFilter": {
                shader = EncryptShaderUtil.instance.getShaderStringFromAsset("pulsely/transitions/GridGlitchTransitionFilter.glsl");
                filter = new GlitchTransition(shader, 0.0f, 1.0f);
            }
            break;
            case "HGYZoomSliceHTransitionFilter": {
                shader = EncryptShaderUtil.instance.getShaderStringFromAsset("pulsely/transitions/ZoomSliceTransition.glsl");
                // Both zoom-slice names share one shader. H passes 0 and V passes 1, the reverse
                // of the split cases' mapping.
                filter = new ExponentialEaseTransition(shader, 0);
            }
            break;
            case "HGYZoomSliceVTransitionFilter": {
                shader = EncryptShaderUtil.instance.getShaderStringFromAsset("pulsely/transitions/ZoomSliceTransition.glsl");
                filter = new ExponentialEaseTransition(shader, 1);
            }
            break;
            // The flip cases load no shader and pass a direction code: U→0, L→1, D→2, R→3.
            case "Flip3DUTransitionFilter":
                filter = new RotateFlipTransition(0);
                break;
            case "Flip3DDTransitionFilter":
                filter = new RotateFlipTransition(2);
                break;
            case "Flip3DLTransitionFilter":
                filter = new RotateFlipTransition(1);
                break;
            case "Flip3DRTransitionFilter":
                filter = new RotateFlipTransition(3);
                break;
            // The Scale variants use the same direction codes and then turn scaling on. The cast
            // is needed because filter is typed as ProgressTransition.
            case "Flip3DScaleUTransitionFilter":
                filter = new RotateFlipTransition(0);
                ((RotateFlipTransition) filter).setScaleEnabled(true);
                break;
            case "Flip3DScaleDTransitionFilter":
                filter = new RotateFlipTransition(2);
                ((RotateFlipTransition) filter).setScaleEnabled(true);
                break;
            case "Flip3DScaleLTransitionFilter":
                filter = new RotateFlipTransition(1);
                ((RotateFlipTransition) filter).setScaleEnabled(true);
                break;
            case "Flip3DScaleRTransitionFilter":
                filter = new RotateFlipTransition(3);
                ((RotateFlipTransition) filter).setScaleEnabled(true);
                break;
            // Each HyperTranslation name maps to an angle built from Math.PI and narrowed to
            // float: L is 0, U is π/2, R is π and D is 3π/2.
            case "HyperTranslationLTransitionFilter":
                filter = new HyperTranslationDirection((float) (0));
                break;
            case "HyperTranslationUTransitionFilter":
                filter = new HyperTranslationDirection((float) (Math.PI / 2));
                break;
            case "HyperTranslationRTransitionFilter":
                filter = new HyperTranslationDirection((float) Math.PI);
                break;
            case "HyperTranslationDTransitionFilter":
                filter = new HyperTranslationDirection((float) (Math.PI * 3 / 2));
                break;

            // Diagonals: UL is π/4, UR is 3π/4 and DR is 5π/4, while DL is written as −π/4 (about
            // −0.785) rather than 7π/4 (about 5.498).
            case "HyperTranslationDLTransitionFilter":
                filter = new HyperTranslationDirection((float) (-Math.PI / 4));
                break;
            case "HyperTranslationULTransitionFilter":
                filter = new HyperTranslationDirection((float) (Math.PI / 4));
                break;
            case "HyperTranslationURTransitionFilter":
                filter = new HyperTranslationDirection((float) (Math.PI * 3 / 4));
                break;
            case "HyperTranslationDRTransitionFilter":
                filter = new HyperTranslationDirection((float) (Math.PI * 5 / 4));
                break;

            // Only the anticlockwise name is registered. It uses the ClockwipeTransition shader
            // with the arguments 0.0f and 1.
            case "AntiClockwipeTransitionFilter": {
                shader = EncryptShaderUtil.instance.getShaderStringFromAsset("pulsely/transitions/ClockwipeTransition.glsl");
                filter = new ClockwipeTransition(shader, 0.0f, 1);
            }
            break;

            case "HGYSliceSlant2ULTransitionFilter": {
                shader = EncryptShaderUtil.instance.getShaderStringFromAsset("pulsely/transitions/SliceSlantTransition.glsl");
                // The slant case passes 1.0f, -1.0f and 3 to BlindsTransition along with its
                // shader.
                filter = new BlindsTransition(shader, 1.0f, -1.0f, 3);
            }
            break;

            // The left and right translations are the same AngleWipeTransition with a non-static
            // background. They differ only in the input texture bound: 1 for left, 0 for right.
            case "TranslationLeftTransition": {
                filter = new AngleWipeTransition();
                ((AngleWipeTransition) filter).setStaticBg(false);
                ((AngleWipeTransition) filter).bindInputTexture(1);
            }
            break;
            case "TranslationRightTransition": {
                filter = new AngleWipeTransition();
                ((AngleWipeTransition) filter).setStaticBg(false);
                ((AngleWipeTransition) filter).bindInputTexture(0);
            }
            break;

            // OutRotate and KnockAside take no shader or arguments; their constructors are called
            // with no parameters.
            case "OutRotateTransition": {
                filter = new OuterRotateTransition();
            }
            break;

            case "KnockAsideTransitionFilter":
                filter = new KnockAsideTransition();
                break;

            // This shader is wrapped in AspectRatioTransition rather than a plain
            // ProgressTransition.
            case "HGYRotateSliceCTransitionFilter": {
                shader = EncryptShaderUtil.instance
                        .getShaderStringFromAsset("pulsely/transitions/NewRotateSliceTransition.glsl");
                filter = new AspectRatioTransition(shader);
            }
            break;

            default:
                break;
        }

        return filter;
    }
}
