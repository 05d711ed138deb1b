/*
 * Holds eighteen plain constants without fields; their declaration order sets each ordinal, so
 * inserting one shifts the ordinals after it.
 */
package com.torletro.youcammakeup.launchertile

/**
 * The feature a launcher tile opens.
 */
enum class TileType {
    Makeup,
    FaceReshape,
    SkinDiagnostic,
    AiHairStyle,
    AiWardrobe,
    Removal,
    AiAging,
    AiAvatar,
    AiEnhance,
    AiFashion,
    AiHeadshot,
    AiStudio,
    AiVideoEnhance,
    BodyTuner,
    ImageToImage,
    ImageToVideo,
    PortraitAvatar,
    Valsavel
}
