DROP TABLE IF EXISTS FavoriteInfos;
CREATE TABLE IF NOT EXISTS FavoriteInfos (id INTEGER PRIMARY KEY AUTOINCREMENT, commodity_code TEXT, title TEXT, begin_time TEXT, end_time TEXT, screen_format INTEGER, item_code TEXT, clip_code TEXT, img TEXT, price REAL, link_url TEXT);
DROP TABLE IF EXISTS VideoOrderInfos;
CREATE TABLE IF NOT EXISTS VideoOrderInfos (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, channelIndex INTEGER, commodity_code TEXT, price REAL, imgUrl TEXT, beginTime TEXT, duration INTEGER, UNIQUE (commodity_code, beginTime, channelIndex) ON CONFLICT REPLACE)
