/*
 * Builds a one-direction Gaussian blur whose vertex and fragment shader sources are generated from
 * blurRadius and blurSigma. Both generators compute the same normalized weights and pair
 * neighbouring taps into single fetches at weight-averaged offsets. The vertex stage carries at
 * most seven pairs of coordinates, and the fragment stage samples any pairs beyond that itself.
 * Direction and step length come from widthSpacing and heightSpacing, which each render divides by
 * the input framebuffer's size to get texelWidth and texelHeight.
 */
package com.pelratec.glio.process;

import android.opengl.GLES20;

import com.pelratec.glio.GLIOImageFrameBuffer;

import java.nio.FloatBuffer;

public class GLIOFilterGaussianBlurOneSide extends GLIOFilter {

    private static final String TAG = "GaussianBlurOneSide";


    //*********************************************************************************
    //* Values
    //*********************************************************************************

    private int blurRadius = 4;
    private float blurSigma = 2.0f;

    /**
     * These are looked up in initAttributes. With the passthrough shaders used for a radius below
     * 1 these uniforms do not exist, so the locations stay -1 and GL ignores uploads to location
     * -1.
     */
    protected int texelWidthUniform = -1;
    protected int texelHeightUniform = -1;


    //*********************************************************************************
    //* Variables
    //*********************************************************************************

    protected float widthSpacing = 0.0f;
    /**
     * This and widthSpacing set the step in pixels along each axis. With both at 0, the default,
     * every tap lands on the centre texel, and since the weights sum to 1 the output equals the
     * input. widthSpacing 1 with heightSpacing 0 blurs horizontally one pixel per step.
     */
    protected float heightSpacing = 0.0f;
    /**
     * Last values sent to the shader, recomputed on every render from the current input size.
     */
    protected float texelWidth;
    protected float texelHeight;


    //*********************************************************************************
    //* Initialization and teardown
    //*********************************************************************************

    public GLIOFilterGaussianBlurOneSide() {
        // Uses the field defaults, radius 4 and sigma 2, when generating the shaders.
        super(false);
        initProgram();
    }

    public GLIOFilterGaussianBlurOneSide(int blurRadius, float blurSigma) {
        super(false);

        this.blurRadius = blurRadius;
        this.blurSigma = blurSigma;

        // initProgram runs only after blurRadius and blurSigma are assigned, because
        // vertexShaderString and fragmentShaderString read them to build the sources.
        initProgram();
    }

    @Override
    protected String vertexShaderString() {
        return gaussianOneSideVertexShaderString(blurRadius, blurSigma);
    }

    @Override
    protected String fragmentShaderString() {
        return gaussianOneSideFragmentShaderString(blurRadius, blurSigma);
    }

    @Override
    protected void initAttributes() {
        if (texelWidthUniform == -1) {
            texelWidthUniform = GLES20.glGetUniformLocation(programId, "texelWidth");
        }
        if (texelHeightUniform == -1) {
            texelHeightUniform = GLES20.glGetUniformLocation(programId, "texelHeight");
        }
    }


    //*********************************************************************************
    //* Processing
    //*********************************************************************************

    @Override
    public void processAdditionalRenderOptionsBuffer(GLIOImageFrameBuffer inputFramebuffer, GLIOImageFrameBuffer outputFramebuffer, FloatBuffer textureCoordinates) {
        // Example: widthSpacing 1.0 on a 640-pixel-wide input gives texelWidth 1/640, which is one
        // texel per step in texture coordinates.
        texelWidth = widthSpacing / inputFramebuffer.size.width;
        texelHeight = heightSpacing / inputFramebuffer.size.height;

        GLES20.glUniform1f(texelWidthUniform, texelWidth);
        GLES20.glUniform1f(texelHeightUniform, texelHeight);

    }


    //*********************************************************************************
    //* General
    //*********************************************************************************

    public static String gaussianOneSideVertexShaderString(int blurRadius, float blurSigma) {
        // A radius below 1 falls back to a passthrough shader that forwards position and
        // coordinate unchanged and declares no blurCoordinates varying.
        if (blurRadius < 1) {
            return " attribute vec4 position;\n attribute vec4 inputTextureCoordinateIn;\n \n varying vec2 inputTextureCoordinate;\n \n void main()\n {\n     gl_Position = position;\n     inputTextureCoordinate = inputTextureCoordinateIn.xy;\n }\n";
        }

        //* Number of weights, center included
        int radius = blurRadius + 1;
        //* Get the weight
        double[] standardGaussianWeights = new double[radius];
        double sumOfWeightedDistribution = 0.0;

        // Takes normal-density weights at distances 0..blurRadius. Each non-centre weight is
        // counted twice in the sum because it is applied on both sides of the centre, so after the
        // division below the centre plus both sides totals 1.
        for (int index = 0; index < radius; index++) {
            double gaussianDistribution = (1.0 / Math.sqrt(2 * Math.PI * Math.pow(blurSigma, 2))) * Math.exp(-Math.pow(index, 2) / (2 * Math.pow(blurSigma, 2)));
            standardGaussianWeights[index] = gaussianDistribution;
            if (index != 0) {
                sumOfWeightedDistribution += (2.0 * gaussianDistribution);
            } else {
                sumOfWeightedDistribution += gaussianDistribution;
            }
        }

        //* Normalize gaussian weights
        for (int index = 0; index < standardGaussianWeights.length; index++) {
            standardGaussianWeights[index] /= sumOfWeightedDistribution;
        }

        //* From standardGaussianWeights array, optimize coordinates
        int numberOfOptimizedOffsets = Math.min(blurRadius / 2 + (blurRadius % 2), 7);
        double[] optimizedOffsets = new double[numberOfOptimizedOffsets];
        for (int index = 0; index < numberOfOptimizedOffsets; index++) {
            double firstWeight = standardGaussianWeights[index * 2 + 1];
            // When the pair's second tap lies past blurRadius its weight is 0, so the offset
            // reduces to the first tap's own distance.
            double secondWeight = (index * 2 + 2 < radius) ? standardGaussianWeights[index * 2 + 2] : 0.0;

            double optimizedWeight = firstWeight + secondWeight;
            // The weight-averaged position of the two taps, so one fetch there with linear
            // filtering mixes both texels in proportion; equal weights for taps 1 and 2 give
            // offset 1.5.
            double optimizedOffset = ((firstWeight * (index * 2 + 1)) + (secondWeight * (index * 2 + 2))) / optimizedWeight;

            optimizedOffsets[index] = optimizedOffset;
        }


        //* Build the code
        String shaderString = "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinateIn;\n" +
                "\n" +
                "uniform float texelWidth;\n" +
                "uniform float texelHeight;\n" +
                "\n" +
                "varying vec2 blurCoordinates[" + (1 + optimizedOffsets.length * 2) + "];\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    \n" +
                "    vec2 singleStepOffset = vec2(texelWidth, texelHeight);\n";


        // Slot 0 is the centre, and slots 2i+1 and 2i+2 hold the positive and negative offsets of
        // pair i, the same layout the fragment shader reads.
        shaderString += "blurCoordinates[0] = inputTextureCoordinateIn.xy;\n";
        for (int index = 0; index < optimizedOffsets.length; index++) {
            double offset = optimizedOffsets[index];
            shaderString += "blurCoordinates[" + (index * 2 + 1) + "] = inputTextureCoordinateIn.xy + singleStepOffset * " + offset + ";\n" +
                            "blurCoordinates[" + (index * 2 + 2) + "] = inputTextureCoordinateIn.xy - singleStepOffset * " + offset + ";\n";
        }
        shaderString += "}\n";
        return shaderString;
    }

    public static String gaussianOneSideFragmentShaderString(int blurRadius, float blurSigma) {
        // Falls back under the same condition as the vertex generator, so the two passthrough
        // shaders link with a matching inputTextureCoordinate varying.
        if (blurRadius < 1) {
            return " varying highp vec2 inputTextureCoordinate;\n \n uniform sampler2D inputTexture;\n \n void main()\n {\n     gl_FragColor = texture2D(inputTexture, inputTextureCoordinate);\n }\n";
        }

        //* Number of weights, center included
        int radius = blurRadius + 1;
        //* Get the weight
        double[] standardGaussianWeights = new double[radius];
        double sumOfWeightedDistribution = 0.0;

        // Recomputes exactly the weights the vertex generator uses; the two loops must stay
        // identical, or the offsets baked into the vertex shader and the weights here would
        // disagree.
        for (int index = 0; index < radius; index++) {
            double gaussianDistribution = (1.0 / Math.sqrt(2 * Math.PI * Math.pow(blurSigma, 2))) * Math.exp(-Math.pow(index, 2) / (2 * Math.pow(blurSigma, 2)));
            standardGaussianWeights[index] = gaussianDistribution;
            if (index != 0) {
                sumOfWeightedDistribution += (2.0 * gaussianDistribution);
            } else {
                sumOfWeightedDistribution += gaussianDistribution;
            }
        }

        //* Normalize gaussian weights
        for (int index = 0; index < standardGaussianWeights.length; index++) {
            standardGaussianWeights[index] /= sumOfWeightedDistribution;
        }

        //* From standardGaussianWeights array, optimize coordinates
        int trueNumberOfOptimizedOffsets = blurRadius / 2 + (blurRadius % 2);
        int numberOfOptimizedOffsets = Math.min(trueNumberOfOptimizedOffsets, 7);

        //* Build the code
        String shaderString =
            "uniform sampler2D inputTexture;\n" +
            "uniform highp float texelWidth;\n" +
            "uniform highp float texelHeight;\n" +
            "\n" +
            "varying highp vec2 blurCoordinates[" + (1 + numberOfOptimizedOffsets * 2) + "];\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 sum = vec4(0.0);\n";

        // The centre tap uses its own normalized weight, and each pair's combined weight is then
        // applied once on each side.
        shaderString += "sum += texture2D(inputTexture, blurCoordinates[0]) * " + standardGaussianWeights[0] + ";\n";
        for (int index = 0; index < numberOfOptimizedOffsets; index++) {

            double firstWeight = standardGaussianWeights[index * 2 + 1];
            double secondWeight = (index * 2 + 2 < radius) ? standardGaussianWeights[index * 2 + 2] : 0.0;
            double optimizedWeight = firstWeight + secondWeight;

            shaderString += "sum += texture2D(inputTexture, blurCoordinates[" + (index * 2 + 1) + "]) * " + optimizedWeight + ";\n";
            shaderString += "sum += texture2D(inputTexture, blurCoordinates[" + (index * 2 + 2) + "]) * " + optimizedWeight + ";\n";
        }
        //* Offsets beyond the varying limit are sampled in the fragment shader
        if (trueNumberOfOptimizedOffsets > numberOfOptimizedOffsets) {

            //* Setup
            shaderString += "highp vec2 singleStepOffset = vec2(texelWidth, texelHeight);\n";
            // Example: blurRadius 20 gives 10 pairs, so pairs 7 to 9 are fetched here around
            // blurCoordinates[0], with steps taken from texelWidth and texelHeight; this is why
            // the fragment shader declares those uniforms.
            for (int index = numberOfOptimizedOffsets; index < trueNumberOfOptimizedOffsets; index++) {

                double firstWeight = standardGaussianWeights[index * 2 + 1];
                double secondWeight = (index * 2 + 2 < radius) ? standardGaussianWeights[index * 2 + 2] : 0.0;

                double optimizedWeight = firstWeight + secondWeight;
                double optimizedOffset = ((firstWeight * (index * 2 + 1)) + (secondWeight * (index * 2 + 2))) / optimizedWeight;

                shaderString += "sum += texture2D(inputTexture, blurCoordinates[0] + singleStepOffset * " + optimizedOffset + ") * " + optimizedWeight + ";\n";
                shaderString += "sum += texture2D(inputTexture, blurCoordinates[0] - singleStepOffset * " + optimizedOffset + ") * " + optimizedWeight + ";\n";
            }
        }
        shaderString += "gl_FragColor = sum;\n}\n";
        return shaderString;
    }


    //*********************************************************************************
    //* Getter
    //*********************************************************************************

    public float getHeightSpacing() {
        return heightSpacing;
    }

    public float getWidthSpacing() {
        return widthSpacing;
    }


    //*********************************************************************************
    //* Setter
    //*********************************************************************************

    public void setHeightSpacing(float heightSpacing) {
        this.heightSpacing = heightSpacing;
    }

    public void setWidthSpacing(float widthSpacing) {
        this.widthSpacing = widthSpacing;
    }

}
