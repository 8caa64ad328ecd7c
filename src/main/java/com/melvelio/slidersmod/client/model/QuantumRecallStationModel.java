/*
 * Defines a single-part model for the station block. createBodyLayer describes one cube. The
 * constructor receives the baked root for that layer, and both render methods draw the root with
 * the given pose, light and overlay. The renderer builds it from
 * ModModelLayers.QUANTUM_RECALL_STATION and draws it through renderAll, using TEXTURE for the
 * vertex buffer.
 */
package com.melvelio.slidersmod.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * QuantumRecallStationModel - 3D model for the Quantum Recall Station block
 */
public class QuantumRecallStationModel extends Model {

    /**
     * The renderer uses this same texture when it requests its vertex consumer.
     */
    public static final ResourceLocation TEXTURE = new ResourceLocation("slidersmod",
            "textures/block/quantumrecallstation.png");

    private final ModelPart root;

    /**
     * RenderType::m_110458_ is the render-type factory handed to Model, matching the type the
     * renderer requests.
     */
    public QuantumRecallStationModel(ModelPart root) {
        super(RenderType::m_110458_);
        this.root = root;
    }

    /**
     * Create the model layer definition
     */
    public static LayerDefinition createBodyLayer() {
        // The cube spans model pixels 0 to 16 on each axis with texture offset 0,0, so it starts
        // at the part's origin rather than being centred.
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition partDefinition = mesh.m_171576_();
        
        // Main cube - full block size
        partDefinition.m_171599_("main",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0)
                        .m_171481_(0F, 0F, 0F, 16F, 16F, 16F),
                PartPose.m_171419_(0F, 0F, 0F));

        // The texture is declared as 256 by 256, so UVs are laid out on that size.
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    /**
     * The colour and alpha arguments are ignored; this draws exactly what renderAll draws.
     */
    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay,
                               float red, float green, float blue, float alpha) {
        root.m_104301_(poseStack, vertexConsumer, packedLight, packedOverlay);
    }

    public void renderAll(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay) {
        root.m_104301_(poseStack, vertexConsumer, packedLight, packedOverlay);
    }
}
