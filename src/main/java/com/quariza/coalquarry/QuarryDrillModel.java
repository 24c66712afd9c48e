/*
 * GeckoLib model that gives every drill the same geometry, texture and animation files from the
 * coalquarry namespace; each getter ignores the instance it is passed. The animation file has to
 * define the animation.drill.spin clip that the entity loops while descending or breaking.
 */
package com.quariza.coalquarry;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class QuarryDrillModel extends GeoModel<QuarryDrillEntity> {

    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath(
            "coalquarry", "geo/drill.geo.json");

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "coalquarry", "textures/entity/drill.png");

    private static final ResourceLocation ANIMATIONS = ResourceLocation.fromNamespaceAndPath(
            "coalquarry", "animations/drill.animation.json");

    @Override
    public ResourceLocation getModelResource(QuarryDrillEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(QuarryDrillEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(QuarryDrillEntity animatable) {
        return ANIMATIONS;
    }
}
