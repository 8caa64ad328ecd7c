/*
 * Draws the station's block entity: the constructor fetches the baked root for
 * ModModelLayers.QUANTUM_RECALL_STATION once, and each render call turns the model to match the
 * block's FACING value and draws it with the model's texture. The push at the start and the pop at
 * the end keep these transforms from carrying over to whatever is rendered next.
 */
package com.melvelio.slidersmod.client.render;

import com.melvelio.slidersmod.block.QuantumRecallStationBlock;
import com.melvelio.slidersmod.block.entity.QuantumRecallStationBlockEntity;
import com.melvelio.slidersmod.client.model.QuantumRecallStationModel;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;

/**
 * QuantumRecallStationRenderer - Custom block entity renderer for the Quantum Recall Station
 */
public class QuantumRecallStationRenderer implements BlockEntityRenderer<QuantumRecallStationBlockEntity> {

    private final QuantumRecallStationModel model;

    public QuantumRecallStationRenderer(BlockEntityRendererProvider.Context context) {
        this.model = new QuantumRecallStationModel(context.m_173582_(ModModelLayers.QUANTUM_RECALL_STATION));
    }

    @Override
    public void m_6922_(QuantumRecallStationBlockEntity blockEntity, float partialTick, PoseStack poseStack,
                      MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // Must stay paired with the pop at the end, or the translations and rotation leak into
        // later rendering.
        poseStack.m_85836_();
        
        // Center the model
        poseStack.m_85837_(0.5, 0, 0.5);
        
        // Rotate based on block facing direction
        Direction facing = blockEntity.m_58900_().m_61143_(QuantumRecallStationBlock.FACING);
        
        // SOUTH turns 180°, WEST 90°, EAST -90° about Axis.f_252436_; NORTH and any other value
        // keep the built orientation. The surrounding half-block translations make the turn pivot
        // on the block centre, since turning about the corner would move a 180° model from x 0..1
        // to -1..0.
        switch (facing) {
            case SOUTH:
                poseStack.m_252781_(Axis.f_252436_.m_252977_(180f));
                break;
            case WEST:
                poseStack.m_252781_(Axis.f_252436_.m_252977_(90f));
                break;
            case EAST:
                poseStack.m_252781_(Axis.f_252436_.m_252977_(-90f));
                break;
            case NORTH:
            default:
                // No rotation needed
                break;
        }
        
        // Move back to corner for rendering
        poseStack.m_85837_(-0.5, 0, -0.5);
        
        // Render custom model with entity cutout
        VertexConsumer vertexConsumer = bufferSource.m_6299_(RenderType.m_110458_(QuantumRecallStationModel.TEXTURE));
        // Drawn through renderAll, so packed light and overlay pass straight to the model part.
        model.renderAll(poseStack, vertexConsumer, packedLight, packedOverlay);
        
        poseStack.m_85849_();
    }
    
    @Override
    public boolean m_5932_(QuantumRecallStationBlockEntity blockEntity) {
        // Returns true for every block entity.
        return true;
    }
}
