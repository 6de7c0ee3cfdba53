/*
 * Copies HTTP response models into database entities field by field: a message record keeps id,
 * sender, receiver, content, creation time and type, and a user keeps id, name, sex, sign and
 * avatar.
 */
package com.selridor.silk.provider;

import com.selridor.silk.provider.database.entity.MsgRecordEntity;
import com.selridor.silk.provider.database.entity.UserEntity;
import com.selridor.silk.provider.http.model.MsgRecordResp;
import com.selridor.silk.provider.http.model.UserInfoResp;

public class EntityConverter {

    public static MsgRecordEntity toMsgRecordEntity(MsgRecordResp msg) {
        final MsgRecordEntity entity = new MsgRecordEntity();
        entity.setId(msg.id);
        entity.setFromId(msg.fromId);
        entity.setToId(msg.toId);
        entity.setContent(msg.content);
        entity.setCreateTime(msg.createTime);
        entity.setType(msg.type);
        return entity;
    }

    public static UserEntity toUserEntity(final UserInfoResp resp) {
        if (resp == null) {
            // A null reply gives null, not an empty entity.
            return null;
        }

        final UserEntity entity = new UserEntity();
        entity.setId(resp.id);
        entity.setName(resp.name);
        entity.setSex(resp.sex);
        entity.setSign(resp.sign);
        entity.setAvatar(resp.avatar);
        return entity;
    }
}
