/*
 * Corrects angles and radii by table lookup, as a subclass of AngleConverterBase. A static
 * initializer builds two shared tables when the class loads. angleTable pairs angle keys from 0 to
 * 360 with corrected angles. radiusTable holds, for each angle key from 0 to 360 in fives, a row
 * of ratios indexed by a step count, and every ratio is then reduced by 0.95 divided by its step.
 * mapAngle interpolates linearly in angleTable; mapRadius interpolates along the step axis inside
 * two neighbouring rows, then across the angle between those rows, and scales the radius by the
 * result. The shown methods only read the tables, so their content is fixed once the initializer
 * finishes.
 */
package melnozo;

import android.graphics.PointF;
import android.util.SparseArray;
import androidx.appcompat.widget.AppHelpers;
import common.AngleConverterBase;
import melnozo.Builder;
import com.ixvivel.game.util.AppUtils;

/**
 * The three overridden methods keep no instance state; every lookup goes through the two static
 * tables, so all instances give identical results for identical arguments.
 */
public final class MapProjection extends AngleConverterBase {
  /**
   * Integer keys are table angles and float values are the angles they map to; mapAngle relies on
   * SparseArray keeping its keys in ascending order, so consecutive indexes bound one interval.
   */
  public static final SparseArray<Float> angleTable;
  /**
   * Outer keys are angles, inner keys are step numbers starting at 1, and values are ratios
   * multiplied onto the radius; after the static block each stored ratio already includes the
   * step-dependent reduction.
   */
  public static final SparseArray<SparseArray<Float>> radiusTable;

  static {
    // Each putValues call mixes float values with integer keys, several entries per call, which
    // keeps the table setup compact; the key 360 is added separately below.
    angleTable = new SparseArray<Float>();
    Builder.putValues(0f, angleTable, 0, 4.8f, 5, 9.7f, 10, 14.6f, 15);
    Builder.putValues(19.6f, angleTable, 20, 24.4f, 25, 29.35f, 30, 34.25f, 35);
    Builder.putValues(39.25f, angleTable, 40, 44.25f, 45, 49.25f, 50, 54.25f, 55);
    Builder.putValues(59.35f, angleTable, 60, 64.4f, 65, 69.6f, 70, 74.6f, 75);
    Builder.putValues(79.7f, angleTable, 80, 84.8f, 85, 90.0f, 90, 95.2f, 95);
    Builder.putValues(100.3f, angleTable, 100, 105.4f, 105, 110.4f, 110, 115.6f, 115);
    Builder.putValues(120.65f, angleTable, 120, 125.75f, 125, 130.75f, 130, 135.75f, 135);
    Builder.putValues(140.75f, angleTable, 140, 145.75f, 145, 150.65f, 150, 155.6f, 155);
    Builder.putValues(160.4f, angleTable, 160, 165.4f, 165, 170.3f, 170, 175.2f, 175);
    Builder.putValues(180f, angleTable, 180, 184.8f, 185, 189.8f, 190, 194.6f, 195);
    Builder.putValues(199.4f, angleTable, 200, 204.4f, 205, 209.2f, 210, 214.2f, 215);
    Builder.putValues(219.1f, angleTable, 220, 224.1f, 225, 229.1f, 230, 234.1f, 235);
    Builder.putValues(239.2f, angleTable, 240, 244.3f, 245, 249.5f, 250, 254.6f, 255);
    Builder.putValues(259.7f, angleTable, 260, 264.8f, 265, 270.0f, 270, 275.2f, 275);
    Builder.putValues(280.3f, angleTable, 280, 285.4f, 285, 290.5f, 290, 295.7f, 295);
    Builder.putValues(300.8f, angleTable, 300, 305.9f, 305, 310.9f, 310, 315.9f, 315);
    Builder.putValues(320.9f, angleTable, 320, 325.8f, 325, 330.8f, 330, 335.6f, 335);
    Builder.putValues(340.6f, angleTable, 340, 345.4f, 345, 350.2f, 350, 355.2f, 355);
    // Without a key at 360 the last interval would have no upper bound, so angles from 355 up to
    // just under 360 would fall through mapAngle unmapped.
    angleTable.put(360, 360f);

    // Rows are keyed by angle, each row maps a step to a radius ratio
    radiusTable = new SparseArray<SparseArray<Float>>();
    SparseArray<Float> dMap0 = new SparseArray<Float>();
    Builder.putValues(1.2000246f, dMap0, 1, 0.718759f, 2, 0.55837303f, 3, 0.48131853f, 4);
    Builder.putValues(0.4326531f, dMap0, 5, 0.40209708f, 6, 0.3786942f, 7, 0.3625194f, 8);
    Builder.putValues(0.34779775f, dMap0, 9, 0.3375268f, 10, 0.3295457f, 11);
    // From here each row filled after a putRow call is handed, together with the next angle key,
    // to the following putRow or put call; for example the values written at 44 to 47 travel with
    // key 5 at 48.
    dMap0 = AppHelpers.putRow(radiusTable, 0, dMap0);
    dMap0.put(1, 1.2030014f);
    dMap0.put(2, 0.7227426f);
    Builder.putValues(0.56172407f, dMap0, 3, 0.48397115f, 4, 0.4367004f, 5, 0.4057891f, 6);
    Builder.putValues(0.38370997f, dMap0, 7, 0.36559466f, 8, 0.3539139f, 9, 0.3425012f, 10);
    SparseArray<Float> dMap = AppHelpers.putRow(radiusTable, 5, dMap0);
    dMap.put(1, 1.2050657f);
    dMap.put(2, 0.7227426f);
    dMap.put(3, 0.56678224f);
    Builder.putValues(0.48573166f, dMap, 4, 0.43912682f, 5, 0.4104712f, 6, 0.3879351f, 7);
    Builder.putValues(0.3710343f, dMap, 8, 0.35836878f, 9, 0.34925237f, 10);

    dMap = AppHelpers.putRow(radiusTable, 10, dMap);
    Builder.putValues(1.2078996f, dMap, 1, 0.72532743f, 2, 0.569435f, 3, 0.49149197f, 4);
    Builder.putValues(0.44537196f, dMap, 5, 0.4146291f, 6, 0.39267278f, 7, 0.37598744f, 8);
    dMap.put(9, 0.36511382f);
    dMap.put(10, 0.35643685f);

    dMap = AppHelpers.putRow(radiusTable, 15, dMap);
    Builder.putValues(1.2116967f, dMap, 1, 0.7324017f, 2, 0.57263654f, 3, 0.49568778f, 4);
    Builder.putValues(0.44952035f, dMap, 5, 0.41874257f, 6, 0.39798495f, 7, 0.38354716f, 8);
    dMap.put(9, 0.37218392f);
    dMap.put(10, 0.363496f);

    dMap = AppHelpers.putRow(radiusTable, 20, dMap);
    Builder.putValues(1.2153833f, dMap, 1, 0.7365825f, 2, 0.57865036f, 3, 0.4996849f, 4);
    Builder.putValues(0.45562991f, dMap, 5, 0.42537734f, 6, 0.40452608f, 7, 0.39023593f, 8);
    dMap.put(9, 0.38028523f);
    // This row is stored directly, so the next row starts from a fresh SparseArray instead of a
    // row returned by putRow.
    radiusTable.put(25, dMap);

    dMap = new SparseArray<Float>();
    Builder.putValues(1.2181153f, dMap, 1, 0.73772115f, 2, 0.5832908f, 3, 0.50607574f, 4);
    Builder.putValues(0.45974723f, dMap, 5, 0.42991126f, 6, 0.412884f, 7, 0.39257127f, 8);
    dMap.put(9, 0.38800943f);
    radiusTable.put(30, dMap);

    dMap = new SparseArray<Float>();
    Builder.putValues(1.2235304f, dMap, 1, 0.74181885f, 2, 0.58465904f, 3, 0.512227f, 4);
    Builder.putValues(0.4667347f, dMap, 5, 0.43763664f, 6, 0.41953698f, 7, 0.40669075f, 8);
    dMap.put(9, 0.39670217f);
    radiusTable.put(35, dMap);

    dMap = new SparseArray<Float>();
    Builder.putValues(1.2275842f, dMap, 1, 0.742619f, 2, 0.59270686f, 3, 0.5153591f, 4);
    Builder.putValues(0.47438645f, dMap, 5, 0.4470708f, 6, 0.42755964f, 7, 0.41393566f, 8);
    dMap.put(9, 0.40489197f);
    radiusTable.put(40, dMap);

    dMap0 = new SparseArray<Float>();
    Builder.putValues(1.2321442f, dMap0, 1, 0.7486537f, 2, 0.5992757f, 3, 0.52458656f, 4);
    Builder.putValues(0.47977334f, dMap0, 5, 0.4528437f, 6, 0.43487543f, 7, 0.42366406f, 8);
    // Rows from here to the 90 key carry only seven or eight steps; mapRadius falls back to the
    // last step of a row when the requested step is beyond it.
    dMap0 = AppHelpers.putRow(radiusTable, 45, dMap0);
    Builder.putValues(1.2362465f, dMap0, 1, 0.7557533f, 2, 0.60146147f, 3, 0.5287195f, 4);
    Builder.putValues(0.48507467f, dMap0, 5, 0.4589133f, 6, 0.44274333f, 7, 0.4314549f, 8);

    dMap0 = AppHelpers.putRow(radiusTable, 50, dMap0);
    Builder.putValues(1.2366465f, dMap0, 1, 0.7598409f, 2, 0.60828143f, 3, 0.53250176f, 4);
    Builder.putValues(0.4905172f, dMap0, 5, 0.46713427f, 6, 0.44897196f, 7, 0.43807656f, 8);

    dMap0 = AppHelpers.putRow(radiusTable, 55, dMap0);
    Builder.putValues(1.2370054f, dMap0, 1, 0.76426935f, 2, 0.6124002f, 3, 0.54026717f, 4);
    Builder.putValues(0.49825805f, dMap0, 5, 0.47025296f, 6, 0.45602965f, 7, 0.4440261f, 8);

    dMap0 = AppHelpers.putRow(radiusTable, 60, dMap0);
    Builder.putValues(1.2460032f, dMap0, 1, 0.7740356f, 2, 0.616714f, 3, 0.5450376f, 4);
    Builder.putValues(0.50308263f, dMap0, 5, 0.47700492f, 6, 0.46237016f, 7, 0.45206237f, 8);

    dMap0 = AppHelpers.putRow(radiusTable, 65, dMap0);
    Builder.putValues(1.2474494f, dMap0, 1, 0.7755339f, 2, 0.618485f, 3, 0.5451618f, 4);
    Builder.putValues(0.5071499f, dMap0, 5, 0.48189354f, 6, 0.46721932f, 7, 0.4551703f, 8);

    dMap0 = AppHelpers.putRow(radiusTable, 70, dMap0);
    Builder.putValues(1.248059f, dMap0, 1, 0.77658606f, 2, 0.62322485f, 3, 0.5515617f, 4);
    Builder.putValues(0.5085641f, dMap0, 5, 0.4839228f, 6, 0.47069877f, 7, 0.457772f, 8);

    dMap0 = AppHelpers.putRow(radiusTable, 75, dMap0);
    Builder.putValues(1.2504096f, dMap0, 1, 0.7772587f, 2, 0.623648f, 3, 0.5535429f, 4);
    Builder.putValues(0.5114805f, dMap0, 5, 0.48754096f, 6, 0.47283393f, 7);

    dMap0 = AppHelpers.putRow(radiusTable, 80, dMap0);
    Builder.putValues(1.2523971f, dMap0, 1, 0.7817341f, 2, 0.62651736f, 3, 0.55453646f, 4);
    Builder.putValues(0.51297754f, dMap0, 5, 0.49047968f, 6, 0.47497445f, 7);

    dMap0 = AppHelpers.putRow(radiusTable, 85, dMap0);
    Builder.putValues(1.255063f, dMap0, 1, 0.782525f, 2, 0.62668073f, 3, 0.5548839f, 4);
    Builder.putValues(0.51350605f, dMap0, 5, 0.4913733f, 6, 0.4753356f, 7);

    dMap0 = AppHelpers.putRow(radiusTable, 90, dMap0);
    // Rows after key 90 repeat the earlier ones in reverse order, so keys 85 and 95, 80 and 100,
    // 75 and 105 and so on down to 40 and 140 carry equal ratios; changing one side without its
    // mirror breaks that symmetry.
    Builder.putValues(1.2523971f, dMap0, 1, 0.7817341f, 2, 0.62651736f, 3, 0.55453646f, 4);
    Builder.putValues(0.51297754f, dMap0, 5, 0.49047968f, 6, 0.47497445f, 7);

    dMap0 = AppHelpers.putRow(radiusTable, 95, dMap0);
    Builder.putValues(1.2504096f, dMap0, 1, 0.7772587f, 2, 0.623648f, 3, 0.5535429f, 4);
    Builder.putValues(0.5114805f, dMap0, 5, 0.48754096f, 6, 0.47283393f, 7);

    dMap0 = AppHelpers.putRow(radiusTable, 100, dMap0);
    Builder.putValues(1.248059f, dMap0, 1, 0.77658606f, 2, 0.62322485f, 3, 0.5515617f, 4);
    Builder.putValues(0.5085641f, dMap0, 5, 0.4839228f, 6, 0.47069877f, 7, 0.457772f, 8);

    dMap0 = AppHelpers.putRow(radiusTable, 105, dMap0);
    Builder.putValues(1.2474494f, dMap0, 1, 0.7755339f, 2, 0.618485f, 3, 0.5451618f, 4);
    Builder.putValues(0.5071499f, dMap0, 5, 0.48189354f, 6, 0.46721932f, 7, 0.4551703f, 8);

    dMap0 = AppHelpers.putRow(radiusTable, 110, dMap0);
    Builder.putValues(1.2460032f, dMap0, 1, 0.7740356f, 2, 0.616714f, 3, 0.5450376f, 4);
    Builder.putValues(0.50308263f, dMap0, 5, 0.47700492f, 6, 0.46237016f, 7, 0.45206237f, 8);

    dMap0 = AppHelpers.putRow(radiusTable, 115, dMap0);
    Builder.putValues(1.2370054f, dMap0, 1, 0.76426935f, 2, 0.6124002f, 3, 0.54026717f, 4);
    Builder.putValues(0.49825805f, dMap0, 5, 0.47025296f, 6, 0.45602965f, 7, 0.4440261f, 8);

    dMap0 = AppHelpers.putRow(radiusTable, 120, dMap0);
    Builder.putValues(1.2366465f, dMap0, 1, 0.7598409f, 2, 0.60828143f, 3, 0.53250176f, 4);
    Builder.putValues(0.4905172f, dMap0, 5, 0.46713427f, 6, 0.44897196f, 7, 0.43807656f, 8);

    dMap0 = AppHelpers.putRow(radiusTable, 125, dMap0);
    Builder.putValues(1.2362465f, dMap0, 1, 0.7557533f, 2, 0.60146147f, 3, 0.5287195f, 4);
    Builder.putValues(0.48507467f, dMap0, 5, 0.4589133f, 6, 0.44274333f, 7, 0.4314549f, 8);

    dMap0 = AppHelpers.putRow(radiusTable, 130, dMap0);
    Builder.putValues(1.2321442f, dMap0, 1, 0.7486537f, 2, 0.5992757f, 3, 0.52458656f, 4);
    Builder.putValues(0.47977334f, dMap0, 5, 0.4528437f, 6, 0.43487543f, 7, 0.42366406f, 8);

    dMap0 = AppHelpers.putRow(radiusTable, 135, dMap0);
    Builder.putValues(1.2275842f, dMap0, 1, 0.742619f, 2, 0.59270686f, 3, 0.5153591f, 4);
    Builder.putValues(0.47438645f, dMap0, 5, 0.4470708f, 6, 0.42755964f, 7, 0.41393566f, 8);
    dMap0.put(9, 0.40489197f);
    // Stored directly like the matching row at key 40, so the next three rows are again built from
    // new SparseArrays.
    radiusTable.put(140, dMap0);

    dMap = new SparseArray<Float>();
    Builder.putValues(1.2235304f, dMap, 1, 0.74181885f, 2, 0.58465904f, 3, 0.512227f, 4);
    Builder.putValues(0.4667347f, dMap, 5, 0.43763664f, 6, 0.41953698f, 7, 0.40669075f, 8);
    dMap.put(9, 0.39670217f);
    radiusTable.put(145, dMap);

    dMap = new SparseArray<Float>();
    Builder.putValues(1.2181153f, dMap, 1, 0.73772115f, 2, 0.5832908f, 3, 0.50607574f, 4);
    Builder.putValues(0.45974723f, dMap, 5, 0.42991126f, 6, 0.412884f, 7, 0.39257127f, 8);
    dMap.put(9, 0.38800943f);
    radiusTable.put(150, dMap);

    dMap = new SparseArray<Float>();
    Builder.putValues(1.2153833f, dMap, 1, 0.7365825f, 2, 0.57865036f, 3, 0.4996849f, 4);
    Builder.putValues(0.45562991f, dMap, 5, 0.42537734f, 6, 0.40452608f, 7, 0.39023593f, 8);
    dMap.put(9, 0.38028523f);
    radiusTable.put(155, dMap);

    dMap0 = new SparseArray<Float>();
    Builder.putValues(1.2116967f, dMap0, 1, 0.7324017f, 2, 0.57263654f, 3, 0.49568778f, 4);
    Builder.putValues(0.44952035f, dMap0, 5, 0.41874257f, 6, 0.39798495f, 7, 0.38354716f, 8);
    dMap0.put(9, 0.37218392f);
    dMap0.put(10, 0.363496f);

    dMap0 = AppHelpers.putRow(radiusTable, 160, dMap0);
    Builder.putValues(1.2078996f, dMap0, 1, 0.72532743f, 2, 0.569435f, 3, 0.49149197f, 4);
    Builder.putValues(0.44537196f, dMap0, 5, 0.4146291f, 6, 0.39267278f, 7, 0.37598744f, 8);
    dMap0.put(9, 0.36511382f);
    dMap0.put(10, 0.35643685f);

    dMap0 = AppHelpers.putRow(radiusTable, 165, dMap0);
    dMap0.put(1, 1.2050657f);
    dMap0.put(2, 0.7227426f);
    dMap0.put(3, 0.56678224f);
    Builder.putValues(0.48573166f, dMap0, 4, 0.43912682f, 5, 0.4104712f, 6, 0.3879351f, 7);
    Builder.putValues(0.3710343f, dMap0, 8, 0.35836878f, 9, 0.34925237f, 10);

    dMap0 = AppHelpers.putRow(radiusTable, 170, dMap0);
    dMap0.put(1, 1.2030014f);
    dMap0.put(2, 0.7227426f);
    dMap0.put(3, 0.56172407f);
    Builder.putValues(0.48397115f, dMap0, 4, 0.4367004f, 5, 0.4057891f, 6, 0.38370997f, 7);
    Builder.putValues(0.36559466f, dMap0, 8, 0.3539139f, 9, 0.3425012f, 10);

    dMap0 = AppHelpers.putRow(radiusTable, 175, dMap0);
    Builder.putValues(1.2000246f, dMap0, 1, 0.718759f, 2, 0.55837303f, 3, 0.48131853f, 4);
    Builder.putValues(0.4326531f, dMap0, 5, 0.40209708f, 6, 0.3786942f, 7, 0.3625194f, 8);
    Builder.putValues(0.34779775f, dMap0, 9, 0.3375268f, 10, 0.3295457f, 11);

    dMap0 = AppHelpers.putRow(radiusTable, 180, dMap0);
    // Rows around key 180 carry up to 11 steps and those from 200 to 220 up to 12, so larger radii
    // keep interpolating there instead of clamping to the last entry.
    Builder.putValues(1.1975244f, dMap0, 1, 0.71813595f, 2, 0.558346f, 3, 0.48156646f, 4);
    Builder.putValues(0.43030077f, dMap0, 5, 0.39837885f, 6, 0.3755786f, 7, 0.3584793f, 8);
    Builder.putValues(0.34505665f, dMap0, 9, 0.3343207f, 10, 0.3244058f, 11);

    dMap0 = AppHelpers.putRow(radiusTable, 185, dMap0);
    Builder.putValues(1.2039127f, dMap0, 1, 0.71717256f, 2, 0.5600347f, 3, 0.47881317f, 4);
    Builder.putValues(0.43013334f, dMap0, 5, 0.39768127f, 6, 0.37418967f, 7, 0.35619658f, 8);
    Builder.putValues(0.34196293f, dMap0, 9, 0.33101648f, 10, 0.3209498f, 11);

    dMap0 = AppHelpers.putRow(radiusTable, 190, dMap0);
    Builder.putValues(1.196441f, dMap0, 1, 0.7210132f, 2, 0.5585106f, 3, 0.48027918f, 4);
    Builder.putValues(0.43092483f, dMap0, 5, 0.39802256f, 6, 0.37279704f, 7, 0.35498056f, 8);
    Builder.putValues(0.34014237f, dMap0, 9, 0.3282725f, 10, 0.3188617f, 11);

    dMap0 = AppHelpers.putRow(radiusTable, 195, dMap0);
    Builder.putValues(1.2024078f, dMap0, 1, 0.7218789f, 2, 0.5617095f, 3, 0.48054928f, 4);
    Builder.putValues(0.42950702f, dMap0, 5, 0.3961928f, 6, 0.37178376f, 7, 0.35347736f, 8);
    Builder.putValues(0.33923945f, dMap0, 9, 0.3262481f, 10, 0.316311f, 11);

    dMap0 = AppHelpers.putRow(radiusTable, 200, dMap0);
    Builder.putValues(1.2057558f, dMap0, 1, 0.725975f, 2, 0.5622658f, 3, 0.48041126f, 4);
    Builder.putValues(0.43129903f, dMap0, 5, 0.39855745f, 6, 0.37279972f, 7, 0.35413852f, 8);
    Builder.putValues(0.33778003f, dMap0, 9, 0.32582682f, 10, 0.3155728f, 11, 0.30713f, 12);

    dMap0 = AppHelpers.putRow(radiusTable, 205, dMap0);
    Builder.putValues(1.2076714f, dMap0, 1, 0.72710353f, 2, 0.56691515f, 3, 0.48254687f, 4);
    Builder.putValues(0.43192744f, dMap0, 5, 0.39818156f, 6, 0.3725319f, 7, 0.35329497f, 8);
    Builder.putValues(0.33763653f, dMap0, 9, 0.3261959f, 10, 0.314733f, 11, 0.30401f, 12);

    dMap0 = AppHelpers.putRow(radiusTable, 210, dMap0);
    Builder.putValues(1.2097132f, dMap0, 1, 0.7298388f, 2, 0.56841326f, 3, 0.4869829f, 4);
    Builder.putValues(0.43464342f, dMap0, 5, 0.39975253f, 6, 0.37336546f, 7, 0.3535754f, 8);
    Builder.putValues(0.3381835f, dMap0, 9, 0.32586995f, 10, 0.31486586f, 11, 0.3046f, 12);

    dMap0 = AppHelpers.putRow(radiusTable, 215, dMap0);
    dMap0.put(1, 1.216361f);
    dMap0.put(2, 0.7322268f);
    dMap0.put(3, 0.5681657f);
    dMap0.put(4, 0.48814675f);
    dMap0.put(5, 0.4366134f);
    dMap0.put(6, 0.40091696f);
    dMap0.put(7, 0.37656814f);
    dMap0.put(8, 0.35510242f);
    Builder.putValues(0.34036502f, dMap0, 9, 0.32602146f, 10, 0.3143158f, 11, 0.3052997f, 12);
    // This row of 12 steps is stored directly, and the identical row built next is handed with key
    // 225.
    radiusTable.put(220, dMap0);

    dMap0 = new SparseArray<Float>();
    dMap0.put(1, 1.216361f);
    dMap0.put(2, 0.7322268f);
    dMap0.put(3, 0.5681657f);
    dMap0.put(4, 0.48814675f);
    dMap0.put(5, 0.4366134f);
    dMap0.put(6, 0.40091696f);
    dMap0.put(7, 0.37656814f);
    dMap0.put(8, 0.35510242f);
    dMap0.put(9, 0.34036502f);
    dMap0.put(10, 0.32602146f);
    dMap0.put(11, 0.3143158f);
    dMap0.put(12, 0.3052997f);

    dMap0 = AppHelpers.putRow(radiusTable, 225, dMap0);
    Builder.putValues(1.2211807f, dMap0, 1, 0.7404181f, 2, 0.57861984f, 3, 0.491583f, 4);
    Builder.putValues(0.44016632f, dMap0, 5, 0.40454745f, 6, 0.3791059f, 7, 0.35814124f, 8);
    dMap0.put(9, 0.34099406f);
    dMap0.put(10, 0.32739744f);

    dMap0 = AppHelpers.putRow(radiusTable, 230, dMap0);
    Builder.putValues(1.2216796f, dMap0, 1, 0.7434546f, 2, 0.577729f, 3, 0.49614736f, 4);
    Builder.putValues(0.442388f, dMap0, 5, 0.40655336f, 6, 0.38023397f, 7, 0.35903192f, 8);
    dMap0.put(9, 0.3412479f);
    radiusTable.put(235, dMap0);

    dMap = new SparseArray<Float>();
    Builder.putValues(1.2306153f, dMap, 1, 0.74669117f, 2, 0.5789321f, 3, 0.49796337f, 4);
    Builder.putValues(0.44643196f, dMap, 5, 0.40846226f, 6, 0.38289094f, 7, 0.360224f, 8);

    dMap = AppHelpers.putRow(radiusTable, 240, dMap);
    Builder.putValues(1.2312857f, dMap, 1, 0.7498683f, 2, 0.58285373f, 3, 0.49868366f, 4);
    Builder.putValues(0.44818392f, dMap, 5, 0.41219023f, 6, 0.3824907f, 7, 0.36306036f, 8);

    dMap = AppHelpers.putRow(radiusTable, 245, dMap);
    Builder.putValues(1.227193f, dMap, 1, 0.7540418f, 2, 0.58706254f, 3, 0.5035733f, 4);
    Builder.putValues(0.4480652f, dMap, 5, 0.4122108f, 6, 0.38319084f, 7, 0.40924492f, 8);

    dMap = AppHelpers.putRow(radiusTable, 250, dMap);
    Builder.putValues(1.2384062f, dMap, 1, 0.7510459f, 2, 0.5891352f, 3, 0.5036522f, 4);
    Builder.putValues(0.45083126f, dMap, 5, 0.412601f, 6, 0.3859218f, 7);

    dMap = AppHelpers.putRow(radiusTable, 255, dMap);
    Builder.putValues(1.2445253f, dMap, 1, 0.7527797f, 2, 0.58886945f, 3, 0.50328946f, 4);
    Builder.putValues(0.45194444f, dMap, 5, 0.41463676f, 6, 0.38622895f, 7);

    dMap = AppHelpers.putRow(radiusTable, 260, dMap);
    Builder.putValues(1.2313989f, dMap, 1, 0.75376683f, 2, 0.59040654f, 3, 0.5040592f, 4);
    Builder.putValues(0.45225126f, dMap, 5, 0.41376993f, 6, 0.3866927f, 7);

    dMap = AppHelpers.putRow(radiusTable, 265, dMap);
    // The row handed with key 270 is the centre of a second mirrored run: keys 265 and 275, 260
    // and 280 and so on carry equal ratios.
    Builder.putValues(1.2325637f, dMap, 1, 0.75377554f, 2, 0.58792f, 3, 0.5034471f, 4);
    Builder.putValues(0.4515068f, dMap, 5, 0.4147968f, 6, 0.38589686f, 7);

    dMap = AppHelpers.putRow(radiusTable, 270, dMap);
    Builder.putValues(1.2313989f, dMap, 1, 0.75376683f, 2, 0.59040654f, 3, 0.5040592f, 4);
    Builder.putValues(0.45225126f, dMap, 5, 0.41376993f, 6, 0.3866927f, 7);

    dMap = AppHelpers.putRow(radiusTable, 275, dMap);
    Builder.putValues(1.2445253f, dMap, 1, 0.7527797f, 2, 0.58886945f, 3, 0.50328946f, 4);
    Builder.putValues(0.45194444f, dMap, 5, 0.41463676f, 6, 0.38622895f, 7);

    dMap = AppHelpers.putRow(radiusTable, 280, dMap);
    Builder.putValues(1.2384062f, dMap, 1, 0.7510459f, 2, 0.5891352f, 3, 0.5036522f, 4);
    Builder.putValues(0.45083126f, dMap, 5, 0.412601f, 6, 0.3859218f, 7);

    dMap = AppHelpers.putRow(radiusTable, 285, dMap);
    Builder.putValues(1.227193f, dMap, 1, 0.7540418f, 2, 0.58706254f, 3, 0.5035733f, 4);
    Builder.putValues(0.4480652f, dMap, 5, 0.4122108f, 6, 0.38319084f, 7, 0.40924492f, 8);

    dMap = AppHelpers.putRow(radiusTable, 290, dMap);
    Builder.putValues(1.2312857f, dMap, 1, 0.7498683f, 2, 0.58285373f, 3, 0.49868366f, 4);
    Builder.putValues(0.44818392f, dMap, 5, 0.41219023f, 6, 0.3824907f, 7, 0.36306036f, 8);

    dMap = AppHelpers.putRow(radiusTable, 295, dMap);
    Builder.putValues(1.2306153f, dMap, 1, 0.74669117f, 2, 0.5789321f, 3, 0.49796337f, 4);
    Builder.putValues(0.44643196f, dMap, 5, 0.40846226f, 6, 0.38289094f, 7, 0.360224f, 8);

    dMap = AppHelpers.putRow(radiusTable, 300, dMap);
    Builder.putValues(1.2216796f, dMap, 1, 0.7434546f, 2, 0.577729f, 3, 0.49614736f, 4);
    Builder.putValues(0.442388f, dMap, 5, 0.40655336f, 6, 0.38023397f, 7, 0.35903192f, 8);
    dMap.put(9, 0.3412479f);
    radiusTable.put(305, dMap);

    dMap = new SparseArray<Float>();
    Builder.putValues(1.2211807f, dMap, 1, 0.7404181f, 2, 0.57861984f, 3, 0.491583f, 4);
    Builder.putValues(0.44016632f, dMap, 5, 0.40454745f, 6, 0.3791059f, 7, 0.35814124f, 8);
    dMap.put(9, 0.34099406f);
    dMap.put(10, 0.32739744f);
    radiusTable.put(310, dMap);

    dMap = new SparseArray<Float>();
    dMap.put(1, 1.216361f);
    dMap.put(2, 0.7322268f);
    dMap.put(3, 0.5681657f);
    dMap.put(4, 0.48814675f);
    dMap.put(5, 0.4366134f);
    dMap.put(6, 0.40091696f);
    dMap.put(7, 0.37656814f);
    dMap.put(8, 0.35510242f);
    dMap.put(9, 0.34036502f);
    dMap.put(10, 0.32602146f);
    dMap.put(11, 0.3143158f);
    dMap.put(12, 0.3052997f);
    // Keys 315 and 320 receive two separately built rows with identical values, matching the pair
    // at 220 and 225.
    radiusTable.put(315, dMap);

    dMap = new SparseArray<Float>();
    dMap.put(1, 1.216361f);
    dMap.put(2, 0.7322268f);
    dMap.put(3, 0.5681657f);
    dMap.put(4, 0.48814675f);
    dMap.put(5, 0.4366134f);
    dMap.put(6, 0.40091696f);
    dMap.put(7, 0.37656814f);
    dMap.put(8, 0.35510242f);
    dMap.put(9, 0.34036502f);
    dMap.put(10, 0.32602146f);
    dMap.put(11, 0.3143158f);
    dMap.put(12, 0.3052997f);

    dMap0 = AppHelpers.putRow(radiusTable, 320, dMap);
    Builder.putValues(1.2097132f, dMap0, 1, 0.7298388f, 2, 0.56841326f, 3, 0.4869829f, 4);
    Builder.putValues(0.43464342f, dMap0, 5, 0.39975253f, 6, 0.37336546f, 7, 0.3535754f, 8);
    Builder.putValues(0.3381835f, dMap0, 9, 0.32586995f, 10, 0.31486586f, 11, 0.3046f, 12);

    dMap0 = AppHelpers.putRow(radiusTable, 325, dMap0);
    Builder.putValues(1.2076714f, dMap0, 1, 0.72710353f, 2, 0.56691515f, 3, 0.48254687f, 4);
    Builder.putValues(0.43192744f, dMap0, 5, 0.39818156f, 6, 0.3725319f, 7, 0.35329497f, 8);
    Builder.putValues(0.33763653f, dMap0, 9, 0.3261959f, 10, 0.314733f, 11, 0.30401f, 12);

    dMap0 = AppHelpers.putRow(radiusTable, 330, dMap0);
    Builder.putValues(1.2057558f, dMap0, 1, 0.725975f, 2, 0.5622658f, 3, 0.48041126f, 4);
    Builder.putValues(0.43129903f, dMap0, 5, 0.39855745f, 6, 0.37279972f, 7, 0.35413852f, 8);
    Builder.putValues(0.33778003f, dMap0, 9, 0.32582682f, 10, 0.3155728f, 11, 0.30713f, 12);

    dMap0 = AppHelpers.putRow(radiusTable, 335, dMap0);
    Builder.putValues(1.2024078f, dMap0, 1, 0.7218789f, 2, 0.5617095f, 3, 0.48054928f, 4);
    Builder.putValues(0.42950702f, dMap0, 5, 0.3961928f, 6, 0.37178376f, 7, 0.35347736f, 8);
    Builder.putValues(0.33923945f, dMap0, 9, 0.3262481f, 10, 0.316311f, 11);

    dMap0 = AppHelpers.putRow(radiusTable, 340, dMap0);
    Builder.putValues(1.196441f, dMap0, 1, 0.7210132f, 2, 0.5585106f, 3, 0.48027918f, 4);
    Builder.putValues(0.43092483f, dMap0, 5, 0.39802256f, 6, 0.37279704f, 7, 0.35498056f, 8);
    Builder.putValues(0.34014237f, dMap0, 9, 0.3282725f, 10, 0.3188617f, 11);

    dMap0 = AppHelpers.putRow(radiusTable, 345, dMap0);
    Builder.putValues(1.2039127f, dMap0, 1, 0.71717256f, 2, 0.5600347f, 3, 0.47881317f, 4);
    Builder.putValues(0.43013334f, dMap0, 5, 0.39768127f, 6, 0.37418967f, 7, 0.35619658f, 8);
    Builder.putValues(0.34196293f, dMap0, 9, 0.33101648f, 10, 0.3209498f, 11);

    dMap0 = AppHelpers.putRow(radiusTable, 350, dMap0);
    Builder.putValues(1.1975244f, dMap0, 1, 0.71813595f, 2, 0.558346f, 3, 0.48156646f, 4);
    Builder.putValues(0.43030077f, dMap0, 5, 0.39837885f, 6, 0.3755786f, 7, 0.3584793f, 8);
    Builder.putValues(0.34505665f, dMap0, 9, 0.3343207f, 10, 0.3244058f, 11);

    dMap0 = AppHelpers.putRow(radiusTable, 355, dMap0);
    Builder.putValues(1.2000246f, dMap0, 1, 0.718759f, 2, 0.55837303f, 3, 0.48131853f, 4);
    Builder.putValues(0.4326531f, dMap0, 5, 0.40209708f, 6, 0.3786942f, 7, 0.3625194f, 8);
    Builder.putValues(0.34779775f, dMap0, 9, 0.3375268f, 10, 0.3295457f, 11);

    // The row filled at 424 to 426 repeats the row at key 0, so an angle just below 360 blends
    // into values equal to those at 0.
    radiusTable.put(360, dMap0);

    // Shift every ratio by a fixed offset of 76 over a span of 80 per step
    for (int i = 0; i < radiusTable.size(); i++) {
      SparseArray<Float> intervalMap = radiusTable.valueAt(i);
      for (int j = 0; j < intervalMap.size(); j++) {
        // The key is the step number, not a radius in any unit; every step key written above is 1
        // or more, so scale is never zero here.
        int radius = intervalMap.keyAt(j);
        float base = intervalMap.valueAt(j);
        float scale = 80f * radius;
        // Algebraically this is base minus 76 divided by (80 times step), that is base minus 0.95
        // divided by step; for step 1, 1.2000246 becomes 0.2500246, and for step 2, 0.718759
        // becomes 0.718759 minus 0.475, which is 0.243759.
        float modifiedRadius = ((base * scale) - 76f) / scale;

        intervalMap.setValueAt(j, modifiedRadius);
      }
    }
  }

  /**
   * Normalizes the input through the inherited normalizeAngle, then replaces it by a value
   * interpolated between the two angleTable entries whose keys surround it.
   */
  @Override
  public final float mapAngle(float sector, float angleOffset) {
    float angle = normalizeAngle(sector, angleOffset);

    // Linear interpolation between the two neighbouring table entries
    for (int i = 1; i < angleTable.size(); i++) {
      // Intervals are half-open, so a key value such as 90 matches the interval starting at 90 and
      // maps exactly to that key's stored value; for 7.5 the interval from 5 to 10 gives 4.8 plus
      // 2.5 times 4.9 divided by 5, which is 7.25.
      if (angle >= angleTable.keyAt(i - 1) && angle < angleTable.keyAt(i)) {
        float finalValue = angleTable.valueAt(i - 1);
        float deltaValue = angleTable.valueAt(i) - angleTable.valueAt(i - 1);
        float deltaInterval = angleTable.keyAt(i) - angleTable.keyAt(i - 1);
        float mapped = finalValue + (angle - angleTable.keyAt(i - 1)) * deltaValue / deltaInterval;

        return mapped;
      }
    }
    // Reached only when the normalized angle is below 0 or at least 360; the angle is then
    // returned as is, without correction.
    return angle;
  }

  /**
   * Scales grid coordinates by fixed factors of 0.5 horizontally and 0.564 vertically; grid cell
   * (4, 10) becomes (2.0, 5.64).
   */
  @Override
  public final PointF gridToPoint(int x, int y) {
    return new PointF(x * 0.5f, y * 0.564f);
  }

  /**
   * Splits the radius into whole steps plus an integer remainder, reads a ratio from the two
   * radiusTable rows that bracket the angle, and returns radius times that ratio times sector. The
   * angle is used directly, with no normalization.
   */
  @Override
  public final float mapRadius(float angle, float radius, float sector, int distanceScale) {
    final int STEPS_PER_LETTER = 20;

    // The cast truncates before the value is stored as float; a distanceScale of 210 gives 10.5
    // that becomes 10. Below 20 the step size is 0, float division gives infinity, step saturates
    // at Integer.MAX_VALUE and every row falls back to its last entry.
    float STEP_SIZE = (int) (distanceScale / (STEPS_PER_LETTER * 1f));
    int step = (int) (radius / ( STEP_SIZE));
    // Remainder is truncated to whole units; with step size 10 a radius of 35.7 gives step 3 and
    // remainder 5, so the fraction beyond step 3 is 0.5, not 0.57.
    int remainder = (int) (radius % ( STEP_SIZE));

    // Radii shorter than one step have no row entry of their own, so they take the step-1 ratio
    // directly with no interpolation.
    if (step < 1) {
      step = 1;
      remainder = 0;
    }
    // The logged remainder is the fraction of a step, between 0 and just under 1, used for the
    // in-row interpolation below.
    AppUtils.logLong("map radius: step = " + step + ", remain = " + (remainder / (STEP_SIZE)));

    // Stays 1.0 when no interval matches, that is for angles below 0 or at or above 360, so the
    // radius is then only multiplied by sector.
    float mappedRatio = 1.0f;
    for (int i = 1; i < radiusTable.size(); i++) {
      // Same half-open test as in mapAngle; radiusTable keys run from 0 to 360 in fives, so each
      // angle in range hits exactly one pair of neighbouring rows.
      if (angle >= radiusTable.keyAt(i - 1) && angle < radiusTable.keyAt(i)) {
        SparseArray<Float> radiusRow;
        float radius1, radius2;

        // Ratio for the lower angle row, falling back to its last entry
        radiusRow = radiusTable.valueAt(i - 1);
        // A step past the row's largest key uses the last stored ratio; step+1 is then also
        // absent, so no in-row interpolation follows.
        int index = radiusRow.indexOfKey(step);
        if (index < 0) {
          index = radiusRow.size() - 1;
        }
        radius1 = radiusRow.valueAt(index);
        // Moves a fraction remainder/STEP_SIZE of the way toward the next step; with step 3,
        // remainder 5 and step size 10 the ratio is halfway between the step-3 and step-4 entries.
        if (remainder > 0) {
          index = radiusRow.indexOfKey(step + 1);
          if (index >= 0) {
            radius1 = radius1 + (radiusRow.valueAt(index) - radius1) * remainder / STEP_SIZE;
          }
        }

        // Ratio for the upper angle row, falling back to its last entry
        radiusRow = radiusTable.valueAt(i);
        // The same step and remainder are reused so both rows are sampled at the same radius
        // before blending across the angle.
        index = radiusRow.indexOfKey(step);
        if (index < 0) {
          index = radiusRow.size() - 1;
        }
        radius2 = radiusRow.valueAt(index);
        if (remainder > 0) {
          index = radiusRow.indexOfKey(step + 1);
          if (index >= 0) {
            radius2 = radius2 + (radiusRow.valueAt(index) - radius2) * remainder / STEP_SIZE;
          }
        }

        // Blends the two row ratios by the angle's position inside its five-unit interval; at
        // angle 2.5, between rows 0 and 5, the result is the midpoint of radius1 and radius2.
        float finalValue = radius1;
        float deltaValue = radius2 - radius1;
        float deltaInterval = radiusTable.keyAt(i) - radiusTable.keyAt(i - 1);
        mappedRatio = finalValue + (angle - radiusTable.keyAt(i - 1)) * deltaValue / deltaInterval;

        break;
      }
    }

    // Example: a ratio of 0.25 turns radius 40 into 10, and a sector of 2 then returns 20.
    float mappedRadius = radius * mappedRatio;
    AppUtils.logLong("map radius: mappedRatio = " + mappedRatio + ", " + radius + " => " + mappedRadius);
    return mappedRadius * sector;
  }

}
