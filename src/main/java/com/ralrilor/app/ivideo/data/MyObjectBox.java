/*
 * Builds the ObjectBox store model for VideoInfo, CollectOrHistoryInfo and TsFileInfo, and returns
 * a store builder that knows all three. getModel encodes each entity's property names, types, ids,
 * uids and flags into bytes. builder passes those bytes to BoxStoreBuilder and then registers each
 * entity's EntityInfo instance. The ids written here must agree with the Property ids in the
 * matching _ classes, since the cursors send values under those ids.
 */
package com.ralrilor.app.ivideo.data;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;
import io.objectbox.ModelBuilder.EntityBuilder;
import io.objectbox.model.EntityFlags;
import io.objectbox.model.PropertyFlags;
import io.objectbox.model.PropertyType;

/**
 * Starting point for working with the ObjectBox store: the model of the three entities. Entity and
 * property ids equal those in the _ classes; the uids are new (a fresh store).
 */
public class MyObjectBox {

    /**
     * Each call encodes the model again and returns a new builder; no state is shared between
     * calls.
     */
    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        // Each EntityInfo added here gives the store that entity's class, properties and cursor
        // factory. The three added match the three entities described in getModel.
        builder.entity(VideoInfo_.__INSTANCE);
        builder.entity(CollectOrHistoryInfo_.__INSTANCE);
        builder.entity(TsFileInfo_.__INSTANCE);
        return builder;
    }

    /**
     * Entities are described one at a time. Each starts with entity(name), sets its id, flags and
     * properties, and must end with entityDone before the next begins. build then returns the
     * finished model.
     */
    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // The last entity id and uid must be those of the highest entity, TsFileInfo at 3, with
        // the same uid as is set on it below.
        modelBuilder.lastEntityId(3, 7150612641585478007L);
        // Id 0 with uid 0 records that no property index is declared in the model.
        modelBuilder.lastIndexId(0, 0L);

        EntityBuilder entityBuilder;

        entityBuilder = modelBuilder.entity("VideoInfo");
        // VideoInfo property ids are neither consecutive nor in listing order; they run from 1 to
        // 53 with gaps. lastPropertyId names the highest, 53, with the uid given to audioPath.
        entityBuilder.id(1, 8202814976067617490L).lastPropertyId(53, 7513802252727919031L);
        // All three entities carry this flag, so the store creates objects with the class's
        // no-argument constructor before setting fields.
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        // Each entity has exactly one property flagged ID: a Long named id with property id 1.
        entityBuilder.property("id", PropertyType.Long).id(1, 5563224657665574479L)
                .flags(PropertyFlags.ID);
        // NOT_NULL is set on every Long, Int and Bool property here except the ID, and on no
        // String. Strings may be absent, and the cursors leave out null strings.
        entityBuilder.property("createTime", PropertyType.Long).id(16, 4370731095254877492L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("updateTime", PropertyType.Long).id(20, 8211173547584228585L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("finishTime", PropertyType.Long).id(21, 8025908899418092646L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("path", PropertyType.String).id(4, 290025262247970997L);
        entityBuilder.property("totalSize", PropertyType.Long).id(5, 8869435737933309277L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("currentSize", PropertyType.Long).id(15, 3023305530268685442L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("status", PropertyType.Int).id(11, 5565629054715277463L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("progress", PropertyType.Int).id(12, 562828334895108476L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("speed", PropertyType.Long).id(13, 8199648708012252565L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("remainingTime", PropertyType.Long).id(14, 6965870256662485576L)
                .flags(PropertyFlags.NOT_NULL);
        // Several VideoInfo properties share names with CollectOrHistoryInfo, such as pageUrl,
        // title and duration. Each entity still has its own ids and uids for them, so the values
        // are stored apart.
        entityBuilder.property("pageUrl", PropertyType.String).id(17, 8445350312148022127L);
        entityBuilder.property("localThumbnail", PropertyType.String).id(23, 7228812281010539862L);
        entityBuilder.property("extension", PropertyType.String).id(24, 3338876882250785930L);
        entityBuilder.property("isPlayed", PropertyType.Bool).id(25, 4855507099651412068L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("isM3u8", PropertyType.Bool).id(26, 2608323306893537829L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("totalTsCnt", PropertyType.Int).id(27, 5803472532369771461L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("currentTsCnt", PropertyType.Int).id(28, 1308922750247725098L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("failedTsIndex", PropertyType.Int).id(29, 5203131449388014783L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("ts0Name", PropertyType.String).id(30, 5487103222924496694L);
        entityBuilder.property("isEncrypted", PropertyType.Bool).id(31, 6763286444823698794L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("gid", PropertyType.String).id(47, 750590674144667700L);
        entityBuilder.property("addNewDownloadTask", PropertyType.Bool).id(48, 1139715032959181370L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("failedCnt", PropertyType.Int).id(49, 1209169416773990399L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("url", PropertyType.String).id(22, 6741811604979038932L);
        entityBuilder.property("title", PropertyType.String).id(8, 3958421714138298690L);
        entityBuilder.property("mime", PropertyType.String).id(9, 5060769111329302161L);
        entityBuilder.property("thumbnail", PropertyType.String).id(10, 6168442198765345030L);
        entityBuilder.property("expire", PropertyType.Long).id(18, 4788237629883068140L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("duration", PropertyType.String).id(32, 7340613823687020115L);
        entityBuilder.property("channelId", PropertyType.String).id(34, 3703369306959992802L);
        entityBuilder.property("description", PropertyType.String).id(35, 2713211398718198904L);
        entityBuilder.property("fileType", PropertyType.Int).id(37, 3232846614671974193L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("downloadCnt", PropertyType.String).id(40, 7147738992531560919L);
        entityBuilder.property("pubDate", PropertyType.String).id(41, 5251867281878771988L);
        entityBuilder.property("masterId", PropertyType.String).id(42, 1558456203458203939L);
        entityBuilder.property("channel", PropertyType.String).id(43, 8673183068512916923L);
        entityBuilder.property("channelIcon", PropertyType.String).id(44, 184663250454346924L);
        entityBuilder.property("resolution", PropertyType.String).id(45, 4659042079620818981L);
        entityBuilder.property("isVideo", PropertyType.Bool).id(46, 3030326950778339309L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("parseType", PropertyType.Int).id(50, 3781644321529397254L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("audioUrl", PropertyType.String).id(52, 6865799725338498728L);
        entityBuilder.property("hdVideoType", PropertyType.Int).id(51, 845885611016186644L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("audioPath", PropertyType.String).id(53, 7513802252727919031L);
        // Closes VideoInfo; the next entity call must not start before this.
        entityBuilder.entityDone();

        entityBuilder = modelBuilder.entity("CollectOrHistoryInfo");
        // Entity id 2 matches CollectOrHistoryInfo_.__ENTITY_ID. lastPropertyId 15 is isPreView,
        // the last of the ids 1 to 15 listed below.
        entityBuilder.id(2, 8816888008979268753L).lastPropertyId(15, 3494912171054928618L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        entityBuilder.property("id", PropertyType.Long).id(1, 8477620178888086397L)
                .flags(PropertyFlags.ID);
        // Ids 2 to 15 follow the order of the Property fields in CollectOrHistoryInfo_, so the
        // ordinal there for each is one less than its id.
        entityBuilder.property("thumbnail", PropertyType.String).id(2, 7642170059218654035L);
        entityBuilder.property("pageUrl", PropertyType.String).id(3, 2417398872313406564L);
        entityBuilder.property("title", PropertyType.String).id(4, 3887360158533556872L);
        entityBuilder.property("duration", PropertyType.String).id(5, 7914880292894874021L);
        entityBuilder.property("downloadCnt", PropertyType.String).id(6, 5523510814556323183L);
        entityBuilder.property("channelId", PropertyType.String).id(7, 3899081041727979967L);
        entityBuilder.property("masterId", PropertyType.String).id(8, 3660859763517550127L);
        entityBuilder.property("pubDate", PropertyType.String).id(9, 5309618839198974944L);
        entityBuilder.property("channelIcon", PropertyType.String).id(10, 6231184449002431384L);
        entityBuilder.property("channel", PropertyType.String).id(11, 3456389797371695367L);
        entityBuilder.property("description", PropertyType.String).id(12, 7373535914446625254L);
        // The three booleans are stored as Bool, and the cursor sends them as 1 or 0.
        entityBuilder.property("isCollect", PropertyType.Bool).id(13, 5810881258572264972L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("isHistory", PropertyType.Bool).id(14, 6909753598552870182L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("isPreView", PropertyType.Bool).id(15, 3494912171054928618L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.entityDone();

        entityBuilder = modelBuilder.entity("TsFileInfo");
        // Entity id 3 matches TsFileInfo_.__ENTITY_ID and is the highest, so its uid is the one
        // repeated in lastEntityId. lastPropertyId 9 is type.
        entityBuilder.id(3, 7150612641585478007L).lastPropertyId(9, 1816457330850478457L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        entityBuilder.property("id", PropertyType.Long).id(1, 918386488571071364L)
                .flags(PropertyFlags.ID);
        // parentId is a plain Long; the model declares no relation or index on it, in line with
        // lastIndexId 0.
        entityBuilder.property("parentId", PropertyType.Long).id(2, 8927243630190904648L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("status", PropertyType.Int).id(3, 7782354772477203056L)
                .flags(PropertyFlags.NOT_NULL);
        // These four String properties, ids 4 to 7, are the ones TsFileInfoCursor sends in its
        // first collect call.
        entityBuilder.property("url", PropertyType.String).id(4, 6807549387300270065L);
        entityBuilder.property("fileName", PropertyType.String).id(5, 4351817567643142247L);
        entityBuilder.property("dirPath", PropertyType.String).id(6, 6270581761424140144L);
        entityBuilder.property("gid", PropertyType.String).id(7, 831382095672754919L);
        entityBuilder.property("total", PropertyType.Int).id(8, 823673506388048087L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("type", PropertyType.Int).id(9, 1816457330850478457L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.entityDone();

        // Returns the byte form that BoxStoreBuilder takes in builder().
        return modelBuilder.build();
    }
}
